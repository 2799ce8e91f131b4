/*
 * Contract for a user store: add, find and delete users, read, set and check passwords, and
 * resolve a name or alias to the user that receives.
 */
package at.jps.mailserver;

interface UserHandler
{
    abstract boolean addUser(String username, String password);

    abstract boolean existsUser(String username);

    abstract boolean deleteUser(String username);

    abstract String getPassword(String username);

    abstract boolean validatePassword(String username, String password);

    abstract void setPassword(String username, String password);

    abstract User getUserByName(String username);

    abstract User getUserByAlias(String alias);

    abstract String getReceiverName(String userOrAlias);

    abstract User getReceiver(String userOrAlias);
}
