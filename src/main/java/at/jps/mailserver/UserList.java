package at.jps.mailserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <p>
 * Title: UserList
 * </p>
 * * <p>
 * Description: Klasse zur Verwaltung einer Liste mit Usern.
 * 
 *            Die Liste beinhaltet das Passwort und den Usernamen.
 *            </p>
 */

public final class UserList {

	// default config file name
	private static final String UserCFGFilename = "user.cfg";

	/**
	 * Holds the User entries. Lookups build a probe User with an empty password and let the Vector
	 * search for an equal element.
	 */
	private Vector ivVector;

	// filename fo a object file containing the user infos.
	private String ivUserFile;

	// dir to store the file
	private String ivUserDir;

	// Konstruktor mit VERZEICHNIS !!!
	public UserList(String HomeDir) {
		// The empty Vector stays in place when no user file exists yet. readList replaces it only
		// after a successful read.
		this.setVector(new Vector());
		this.setUserDir(HomeDir);
		this.setUserFile(getUserDir() + File.separator + UserCFGFilename);

		// Loads the gzip-compressed serialized Vector from <HomeDir>/user.cfg. A missing file
		// leaves the list empty.
		this.readList();
	}

	/**
	 * This method adds a user to the system.
	 * 
	 * @param Benutzername
	 *            java.lang.String
	 * @param Passwort
	 *            java.lang.String
	 */
	public void addUser(String Benutzername, String Passwort) {
		// A null name or null password is ignored without any message, and nothing is written.
		if (Benutzername == null)
			return;
		if (Passwort == null)
			return;

		// An existing entry is replaced, so there is never more than one entry per name added
		// here.
		if (this.contains(Benutzername)) {
			System.out.println("WARNING = User '" + Benutzername + "' existed");
			System.out.println("will be replaced by = User '" + Benutzername + "'");

			this.delUser(Benutzername);
		}
		// The name and the password are both stored lowercased. The whole list is then rewritten
		// to disk on every add.
		this.getVector()
				.addElement(
						new User(Benutzername.toLowerCase(), Passwort
								.toLowerCase()));
		this.writeList();
	}

	/**
	 * This method tests if a user is contatined (username is checked!)
	 * 
	 * @param Benutzername
	 *            java.lang.String
	 * @return boolean
	 */
	public boolean contains(String Benutzername) {
		boolean result = false;

		// A null name always gives false. Any other name is lowercased before it is compared.
		if (Benutzername != null)
			result = this.getVector().contains(
					new User(Benutzername.toLowerCase(), ""));

		return result;
	}

	/**
	 * This method deletes a user and checks for the username!
	 * 
	 * @param Benutzername
	 *            java.lang.String
	 * @return boolean
	 */
	public boolean delUser(String Benutzername) {
		boolean flag = false;
		// The file is rewritten even when no element was removed. The return value is true only if
		// something was actually removed.
		if (Benutzername != null) {
			flag = this.getVector().removeElement(new User(Benutzername, ""));
			this.writeList();
		}
		return flag;
	}

	/**
	 * This method returns a user object given the username
	 * 
	 * @param username
	 *            java.lang.String
	 * @return User
	 */
	public User getUserByName(String username) {
		User user = null;

		// A null or unknown name gives null.
		if (username != null) {
			int i = this.getVector().indexOf(new User(username, ""));
			if (i < 0)
				user = null;
			else
				user = (User) this.getVector().elementAt(i);
		}

		return user;
	}

	/**
	 * @param user
	 *            String form which the password should be retrieved
	 * @return String the password
	 */
	public String getPassword(String user) {
		String result = null;
		User myuser = getUserByName(user);
		// The password is returned lowercased, or null when the user is unknown.
		if (myuser != null)
			result = myuser.getPassword().toLowerCase();

		return result;
	}

	/**
	 * this method returns the name of the user element at position i;
	 * 
	 * @param i
	 *            int
	 * @return String the username, or null if i is out of range
	 */
	public String getUser(int i) {
		String result = null;
		// An index out of range in either direction gives null instead of an exception.
		try {
			User user = (User) this.getVector().elementAt(i);
			result = user.getUsername();
		} catch (ArrayIndexOutOfBoundsException x) {
		}
		return result;
	}

	/**
	 * @return String which is the name of the dir the file containing the
	 *         informaiotn resides
	 */
	private String getUserDir() {
		return this.ivUserDir;
	}

	public String getUserFile() {
		return this.ivUserFile;
	}

	/**
	 * @return the vector being used to store the data
	 */
	public Vector getVector() {
		return this.ivVector;
	}

	/**
	 * Diese Methode definiert eine logeintrag für eine Exception.
	 * 
	 * @param e
	 *            java.lang.Throwable
	 */
	private final void handleException(Throwable e) {

		e.printStackTrace();
	}

	/**
	 * This method reads the List from filesys.
	 */
	public void readList() {
		// The file is expected to be gzip-compressed first. setVector swaps in the list that was
		// read, replacing the in-memory one.
		try {
			ObjectInputStream in = new ObjectInputStream(
					new GZIPInputStream(new FileInputStream(this
							.getUserFile())));
			this.setVector((Vector) in.readObject());
			in.close();
		} catch (FileNotFoundException ex) {
			System.out.println("Create new cfg file: " + this.getUserFile());
		} catch (Exception e) {
			// fall back to an uncompressed file and rewrite it compressed
			ObjectInputStream in = null;
			// Any failure other than a missing file triggers a retry as plain serialized data. On
			// success the file is rewritten compressed. If the retry also fails, the first
			// exception is the one reported.
			try {
				in = new ObjectInputStream(new FileInputStream(this
						.getUserFile()));
				this.setVector((Vector) in.readObject());
				in.close();
				this.writeList();
			} catch (Exception ex) {
				this.handleException(e);
			}
		}
	}

	/**
	 * @param user
	 *            String
	 * @param password
	 *            String
	 */
	public void setPassword(String user, String password) {
		// Delete then add. With a null password the user is removed and not added again, because
		// addUser ignores null.
		delUser(user);
		addUser(user, password);
	}

	/**
	 * @param HomeDir
	 *            the name of the dir the file containing the
	 *            informaiotn resides
	 */
	public void setUserDir(String HomeDir) {
		this.ivUserDir = HomeDir;
	}

	public void setUserFile(String userFile) {
		this.ivUserFile = userFile;
	}

	/**
	 * Setzt einen neuen Vektor.
	 * 
	 * @param v
	 *            java.util.Vector
	 */
	void setVector(Vector v) {
		ivVector = v;
	}

	/**
	 * @return int: number of users in the list
	 */
	public int size() {
		return this.getVector().size();
	}

	/**
	 * This method converts all entries to lowercase
	 */
	public void toLowerCase() {
		Vector v = this.getVector();

		if (v != null) {
			// iterate over a copy, since entries are removed and re-added
			Vector copy = new Vector(v);
			for (int i = 0; i < copy.size(); i++) {
				User user = (User) copy.elementAt(i);
				this.delUser(user.getUsername());
				this.addUser(user.getUsername().toLowerCase(), user
						.getPassword().toLowerCase());
			}

		}
	}

	/**
	 * @return a string representation of this vector
	 */
	public String toString() {
		String result = null;
		Vector v = this.getVector();
		if (v != null)
			result = this.getVector().toString();
		return result;
	}

	void save() {
		writeList();
	}

	/**
	 * This Methode schreibt die Liste auf die Festplatte.
	 */
	public void writeList() {
		try {
			// Overwrites the whole file. Errors are only printed, so after a failed write the file
			// and the list in memory can differ.
			ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(
					new FileOutputStream(this.getUserFile())));
			out.writeObject(this.getVector());
			out.close();
		} catch (Exception e) {
			this.handleException(e);
		}

	}

	// this methode is used to list all users stored in the cfg file
	void listAllUsers() {
		Vector v = this.getVector();

		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				User user = (User) this.getVector().elementAt(i);
				// Prints each stored password as it is held in the list.
				System.out.println("Username = " + user.getUsername() + "\t Pwd= " + user.getPassword());
			}

		}
	}

	public static void main(String[] args) {
		System.out.println(Version.getVersion("UserDirectory"));
		// With fewer than three arguments, the users in the current directory are listed.
		// Otherwise args[1] is added or replaced in directory args[0].
		if (args.length < 3) {

			UserList userList = new UserList(".");
			userList.listAllUsers();
            
			System.out.println("=============");
			System.out.println("TO ADD USERS:");
			System.out.println("UserList <directory> <Username> <Password>");
		} else {
			UserList userList = new UserList(args[0]);
			userList.addUser(args[1], args[2]);
		}
	}
} // END
