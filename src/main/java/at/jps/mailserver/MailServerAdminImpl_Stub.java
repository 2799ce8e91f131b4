/*
 * Client-side proxy for the admin interface: each method forwards the call through the RemoteRef
 * that RemoteStub holds. It passes the matching reflected Method, the arguments in an array and a
 * fixed long for that method. The static initializer resolves the eight Method objects once, when
 * the class loads, and caches the Class objects it looks up in static fields. Replies come back as
 * objects and are unboxed (Long, Boolean) or cast to Settings and Date. Runtime and remote
 * exceptions pass through unchanged; any other checked exception is wrapped in
 * UnexpectedException.
 */
package at.jps.mailserver;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

public final class MailServerAdminImpl_Stub extends RemoteStub implements MailServerAdmin, Remote {
    private static final long serialVersionUID = 2L;
    
    /**
     * Reflected interface methods handed to ref.invoke to name the operation; they are set once,
     * in the static block.
     */
    private static Method methodGetNrOfIncomingMail;
    private static Method methodGetNrOfOutgoingMail;
    private static Method methodGetSettings;
    private static Method methodGetSizeOfIncomingMail;
    private static Method methodGetSizeOfOutgoingMail;
    private static Method methodGetStartTime;
    private static Method methodIsAutoResponseEnabled;
    private static Method methodSetSettings;

    /**
     * Filled on first use by the ternaries in the static block, so each class name goes through
     * classForName at most once.
     */
    static Class mailServerAdminClass;
    static Class stringClass;
    static Class settingsClass;
    
    static {
        try {
            // Only this first statement loads the interface class; every later statement reuses
            // mailServerAdminClass.
            methodGetNrOfIncomingMail = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("getNrOfIncomingMail");
            methodGetNrOfOutgoingMail = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("getNrOfOutgoingMail");
            methodGetSettings = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("getSettings");
            methodGetSizeOfIncomingMail = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("getSizeOfIncomingMail");
            methodGetSizeOfOutgoingMail = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("getSizeOfOutgoingMail");
            methodGetStartTime = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("getStartTime");
            methodIsAutoResponseEnabled = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("isAutoResponseEnabled", new Class[] {
                    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) });
            methodSetSettings = (mailServerAdminClass != null ? mailServerAdminClass : (mailServerAdminClass = classForName("at.jps.mailserver.MailServerAdmin")))
                .getMethod("setSettings", new Class[] {
                    settingsClass != null ? settingsClass : (settingsClass = classForName("at.jps.mailserver.Settings")) });
        } catch (java.lang.NoSuchMethodException e) {
            // A missing method means the interface and this proxy disagree. Throwing an Error
            // makes class initialization fail, and later uses of the class then get
            // NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    /**
     * RMI creates the proxy with a reference to the exported server object; every call below goes
     * through that inherited ref.
     */
    public MailServerAdminImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error. This lets it sit inside expressions
     * in the static initializer, whose catch covers only NoSuchMethodException.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public long getNrOfIncomingMail() throws RemoteException {
        try {
            
            // The call takes no arguments, so null is passed, and the server's long comes back
            // boxed as a Long. The last argument is the method hash RemoteRef.invoke uses to pick
            // the operation; it must match the server's hash for this signature.
            return ((Long) ref.invoke(this, methodGetNrOfIncomingMail, null, 6076992187682367443L)).longValue();
            
        } catch (RuntimeException e) {
            // Runtime and remote exceptions are caught before the generic catch so they keep their
            // type; only checked exceptions the interface does not declare get wrapped.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public long getNrOfOutgoingMail() throws RemoteException {
        try {
            
            return ((Long) ref.invoke(this, methodGetNrOfOutgoingMail, null, -8080110320990934928L)).longValue();
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Settings getSettings() throws RemoteException {
        try {
            
            // The reply is cast, not unboxed, so a null Settings from the server comes back as
            // null.
            return ((Settings) ref.invoke(this, methodGetSettings, null, 1160116686999270627L));
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public long getSizeOfIncomingMail() throws RemoteException {
        try {
            
            return ((Long) ref.invoke(this, methodGetSizeOfIncomingMail, null, -1732534720207259763L)).longValue();
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public long getSizeOfOutgoingMail() throws RemoteException {
        try {
            
            return ((Long) ref.invoke(this, methodGetSizeOfOutgoingMail, null, 6525113195340363730L)).longValue();
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Date getStartTime() throws RemoteException {
        try {
            
            return ((Date) ref.invoke(this, methodGetStartTime, null, -8175838051031456159L));
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean isAutoResponseEnabled(String user) throws RemoteException {
        try {
            
            // The user name goes to the server as the only element of the argument array, and the
            // Boolean reply is unboxed.
            return ((Boolean) ref.invoke(this, methodIsAutoResponseEnabled, new Object[] { user }, 849039768624361460L)).booleanValue();
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setSettings(Settings settings) throws RemoteException {
        try {
            // The return value is ignored. If the server's setSettings refuses the call, for
            // example from another host, the error arrives here as a RemoteException and is
            // rethrown.
            ref.invoke(this, methodSetSettings, new Object[] { settings }, 6741382279116424111L);
            
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
