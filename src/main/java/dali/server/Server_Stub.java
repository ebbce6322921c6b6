/*
 * Acts as the client-side proxy for the remote ServerInterface: each method turns a local call
 * into a call through the inherited RemoteRef, then returns the remote result or rethrows the
 * remote exception. Class initialization decides once, in useNewInvoke, which of two wire paths
 * every method takes. The first is a single reflective invoke that carries a Method object and a
 * per-method hash. The second builds a call object from an operation index and interfaceHash,
 * writes the arguments into it and reads the result back in a fixed order. The Method fields are
 * read only on the first path, and the operations table and interfaceHash only on the second.
 */
package dali.server;

import dali.networking.InvalidPasswordException;
import dali.networking.InvalidUIDException;
import dali.prefs.AuthenticatedUserInfo;
import dali.prefs.UserInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Set;

/**
 * Instances carry only the inherited ref; everything else is static and shared by every stub of
 * this class.
 */
public final class Server_Stub
    extends RemoteStub
    implements ServerInterface, Remote
{
    /**
     * Deserialization checks stored stubs against this number, so changing it makes previously
     * serialized stubs unreadable.
     */
    private static final long serialVersionUID = 2l;
    
    /**
     * These are reflective handles for each remote method, looked up once in the static block and
     * used only when useNewInvoke is true. That check is why any of them left null by a fallback
     * is never read.
     */
    private static java.lang.reflect.Method $method_changePassword_0;
    private static java.lang.reflect.Method $method_getCallerHostname_1;
    private static java.lang.reflect.Method $method_getOnlineClients_2;
    private static java.lang.reflect.Method $method_goOffline_3;
    private static java.lang.reflect.Method $method_goOnline_4;
    private static java.lang.reflect.Method $method_ping_5;
    private static java.lang.reflect.Method $method_queryDatabaseByEmail_6;
    private static java.lang.reflect.Method $method_queryDatabaseByName_7;
    private static java.lang.reflect.Method $method_queryDatabaseByUID_8;
    private static java.lang.reflect.Method $method_registerUser_9;
    
    // Prefer the reflective RemoteRef.invoke when it exists; otherwise fall back to the stream-based call protocol.
    static {
	try {
	    // Probes for RemoteRef.invoke(Remote, Method, Object[], long); if the runtime lacks it,
	    // getMethod throws NoSuchMethodException and control jumps to the fallback before any
	    // Method field is assigned.
	    Class<?> remoteRefClass = (Class.forName("java.rmi.server.RemoteRef"));
	    remoteRefClass.getMethod("invoke", 
				     (Class.forName("java.rmi.Remote")), 
				     (Class.forName("java.lang.reflect.Method")), 
				     (Class.forName("[Ljava.lang.Object;")), 
				     long.class);
	    // The flag is set before the interface lookups, so a NoSuchMethodException from any of
	    // them still reaches the catch that resets it to false, leaving the stream path in force.
	    useNewInvoke = true;
	    // Each lookup must name the exact parameter types of the interface declaration, with
	    // primitives as int.class or boolean.class; a mismatch throws NoSuchMethodException and
	    // quietly switches every method to the stream path.
	    Class<?> serverInterfaceClass = (Class.forName("dali.server.ServerInterface"));
	    $method_changePassword_0 = serverInterfaceClass.getMethod("changePassword", int.class, (Class.forName("java.lang.String")), (Class.forName("java.lang.String")));
	    $method_getCallerHostname_1 = serverInterfaceClass.getMethod("getCallerHostname");
	    $method_getOnlineClients_2 = serverInterfaceClass.getMethod("getOnlineClients", (Class.forName("java.util.Set")), int.class, boolean.class, (Class.forName("java.io.Serializable")));
	    $method_goOffline_3 = serverInterfaceClass.getMethod("goOffline", int.class, (Class.forName("java.lang.String")), (Class.forName("java.io.Serializable")));
	    $method_goOnline_4 = serverInterfaceClass.getMethod("goOnline", int.class, (Class.forName("java.lang.String")), (Class.forName("java.io.Serializable")));
	    $method_ping_5 = serverInterfaceClass.getMethod("ping", int.class, (Class.forName("java.lang.String")), (Class.forName("java.io.Serializable")));
	    $method_queryDatabaseByEmail_6 = serverInterfaceClass.getMethod("queryDatabaseByEmail", (Class.forName("java.lang.String")), int.class);
	    $method_queryDatabaseByName_7 = serverInterfaceClass.getMethod("queryDatabaseByName", (Class.forName("java.lang.String")), (Class.forName("java.lang.String")), (Class.forName("java.lang.String")), int.class);
	    $method_queryDatabaseByUID_8 = serverInterfaceClass.getMethod("queryDatabaseByUID", int.class);
	    $method_registerUser_9 = serverInterfaceClass.getMethod("registerUser", (Class.forName("dali.prefs.AuthenticatedUserInfo")));
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	} catch (ClassNotFoundException e) {
	    // A missing class is fatal: rethrowing it as NoClassDefFoundError makes class
	    // initialization fail, so the stub cannot be used at all.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    /**
     * Declared after the static block yet assigned inside it, which the language allows for a
     * simple-name assignment. It must keep no initializer, because an initializer here would run
     * after the block and overwrite its result; for example, "= false" would force the stream path
     * even where reflective invoke exists.
     */
    private static boolean useNewInvoke;
    
    /**
     * Leaves the inherited ref as the superclass sets it; every remote method dereferences ref, so
     * one must be in place before the first call.
     */
    public Server_Stub() {
    }
    
    /**
     * Binds the stub to the reference that carries every call to the remote object.
     */
    public Server_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * On the reflective path uuid is boxed because the argument array holds objects. On the stream
     * path the three values are written in declaration order, which must match operations[0] and
     * the order the receiving side reads them.
     */
    public void changePassword(int uuid, String oldPassword, String newPassword) throws InvalidPasswordException, InvalidUIDException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		Object[] args = new Object[3];
		args[0] = new Integer(uuid);
		args[1] = oldPassword;
		args[2] = newPassword;
		// The long literal is the method hash that stands for changePassword on this path and must
		// stay paired with $method_changePassword_0; nothing is returned, so the result of invoke
		// is ignored.
		ref.invoke(this, $method_changePassword_0, args, -6390926185371526907L);
	    } else {
		// Index 0 selects the first entry of operations; indices are positional, so reordering
		// that array without renumbering every newCall would route calls to the wrong method.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(uuid);
		    out.writeObject(oldPassword);
		    out.writeObject(newPassword);
		} catch (IOException e) {
		    // Write failures become MarshalException, itself a RemoteException, so the outer
		    // RemoteException clause passes it on unchanged.
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		// Releases the call once the remote side has answered; nothing is read back because the
		// method returns void.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // RuntimeException and each declared exception are rethrown untouched. Clauses are tried
	    // top to bottom, so the final Exception clause sees only undeclared checked exceptions,
	    // and the compiler requires it to stay last.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidPasswordException e) {
	    throw e;
	} catch (InvalidUIDException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * With no arguments, the reflective path passes null for the argument array and the stream
     * path writes nothing before invoking.
     */
    public String getCallerHostname() throws RemoteException {
	try {
	    String result;
	    if (useNewInvoke) {
		Object object = ref.invoke(this, $method_getCallerHostname_1,
					   null, 2155609847489194885L);
		// If the reply is not a String, the cast throws ClassCastException, which the
		// RuntimeException clause rethrows as is.
		result = (String) object;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1,
					      interfaceHash);
		// The call must be invoked before getInputStream is used, since the return value exists
		// only after the remote side has replied.
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    result = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    // finally runs done whether reading succeeds or throws, so the call is always released
		    // on this path once invoke has returned.
		    ref.done(call);
		}
	    }
	    return result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * minStatus and includeSelf are boxed for the reflective array and written with writeInt and
     * writeBoolean on the stream path. users and auth go through writeObject, so each must be
     * serializable or null.
     */
    public Set getOnlineClients(Set users, int minStatus, boolean includeSelf, Serializable auth) throws RemoteException, SQLException {
	try {
	    Set result;
	    if (useNewInvoke) {
		Object[] args = new Object[4];
		args[0] = users;
		args[1] = new Integer(minStatus);
		args[2] = new Boolean(includeSelf);
		args[3] = auth;
		Object object
		    = ref.invoke(this, $method_getOnlineClients_2, args,
				 435265014847693732L);
		result = (Set) object;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2,
					      interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(users);
		    out.writeInt(minStatus);
		    out.writeBoolean(includeSelf);
		    out.writeObject(auth);
		} catch (IOException e) {
		    // A NotSerializableException raised while writing users or auth surfaces here as
		    // MarshalException.
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // ClassNotFoundException arises when the returned set holds objects whose classes
		    // cannot be loaded on this side; both kinds of read failure become UnmarshalException.
		    result = (Set) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	    return result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Same shape as goOnline and ping: uuid, password and auth are written in that order, here
     * under operation index 3, and success shows only as the absence of an exception.
     */
    public void goOffline(int uuid, String password, Serializable auth) throws InvalidPasswordException, InvalidUIDException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		Object[] args = new Object[3];
		args[0] = new Integer(uuid);
		args[1] = password;
		args[2] = auth;
		// This hash belongs to goOffline and must stay paired with $method_goOffline_3.
		ref.invoke(this, $method_goOffline_3, args, -3586668523241530371L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(uuid);
		    out.writeObject(password);
		    out.writeObject(auth);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidPasswordException e) {
	    throw e;
	} catch (InvalidUIDException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sends the same three arguments as goOffline but under index 4 and its own hash, so the two
     * differ on the wire only in the method they select.
     */
    public void goOnline(int uuid, String password, Serializable auth) throws InvalidPasswordException, InvalidUIDException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		Object[] args = new Object[3];
		args[0] = new Integer(uuid);
		args[1] = password;
		args[2] = auth;
		ref.invoke(this, $method_goOnline_4, args, 4722272503796309415L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(uuid);
		    out.writeObject(password);
		    out.writeObject(auth);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidPasswordException e) {
	    throw e;
	} catch (InvalidUIDException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Index 5 and the hash below select ping; with a void result the caller learns the outcome
     * only from whether an exception is thrown.
     */
    public void ping(int uuid, String password, Serializable auth) throws InvalidPasswordException, InvalidUIDException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		Object[] args = new Object[3];
		args[0] = new Integer(uuid);
		args[1] = password;
		args[2] = auth;
		ref.invoke(this, $method_ping_5, args, 4922009081859138650L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(uuid);
		    out.writeObject(password);
		    out.writeObject(auth);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidPasswordException e) {
	    throw e;
	} catch (InvalidUIDException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * emailPattern travels as an object and limit as a raw int; on the reflective path limit is
     * boxed to fit the argument array.
     */
    public Set queryDatabaseByEmail(String emailPattern, int limit) throws RemoteException, SQLException {
	try {
	    Set result;
	    if (useNewInvoke) {
		Object[] args = new Object[2];
		args[0] = emailPattern;
		args[1] = new Integer(limit);
		Object object
		    = ref.invoke(this, $method_queryDatabaseByEmail_6, args,
				 -1411420363648892467L);
		result = (Set) object;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6,
					      interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(emailPattern);
		    out.writeInt(limit);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    result = (Set) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	    return result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * The three name parts are written as separate objects before limit. Swapping any two would
     * still marshal without error, but would hand the remote side the wrong fields.
     */
    public Set queryDatabaseByName(String nameFirst, String nameMiddle, String nameLast, int limit) throws RemoteException, SQLException {
	try {
	    Set result;
	    if (useNewInvoke) {
		Object[] args = new Object[4];
		args[0] = nameFirst;
		args[1] = nameMiddle;
		args[2] = nameLast;
		args[3] = new Integer(limit);
		Object object
		    = ref.invoke(this, $method_queryDatabaseByName_7, args,
				 9158106961788425984L);
		result = (Set) object;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7,
					      interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(nameFirst);
		    out.writeObject(nameMiddle);
		    out.writeObject(nameLast);
		    out.writeInt(limit);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    result = (Set) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	    return result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Only the uuid travels, as the single int argument of index 8; the reply is cast to UserInfo.
     */
    public UserInfo queryDatabaseByUID(int uuid) throws RemoteException, SQLException {
	try {
	    UserInfo result;
	    if (useNewInvoke) {
		Object[] args = new Object[1];
		args[0] = new Integer(uuid);
		Object object
		    = ref.invoke(this, $method_queryDatabaseByUID_8, args,
				 591898577387208872L);
		result = (UserInfo) object;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8,
					      interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(uuid);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    result = (UserInfo) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	    return result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * The whole AuthenticatedUserInfo is serialized as the only argument, and the returned value
     * is a deserialized copy rather than the object passed in. On the stream path it is read back
     * under the same finally-guarded done.
     */
    public AuthenticatedUserInfo registerUser(AuthenticatedUserInfo newUser) throws InvalidPasswordException, InvalidUIDException, RemoteException, SQLException {
	try {
	    AuthenticatedUserInfo result;
	    if (useNewInvoke) {
		Object[] args = new Object[1];
		args[0] = newUser;
		Object object
		    = ref.invoke(this, $method_registerUser_9, args,
				 3760040556471409500L);
		result = (AuthenticatedUserInfo) object;
	    } else {
		RemoteCall call = ref.newCall(this, operations, 9,
					      interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(newUser);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    result = (AuthenticatedUserInfo) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	    return result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (InvalidPasswordException e) {
	    throw e;
	} catch (InvalidUIDException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Sent with every newCall on the stream path alongside the operation index, so it must agree
     * with what the receiving side expects for this interface.
     */
    private static final long interfaceHash = -7326268755742735250L;
    
    /**
     * Position in this array is the operation index passed to newCall, and each string spells out
     * one signature. Entries must stay in the order of the indices 0 to 9 used by the methods
     * above.
     */
    private static final Operation[] operations = {
	new Operation("void changePassword(int, java.lang.String, java.lang.String)"),
	new Operation("java.lang.String getCallerHostname()"),
	new Operation("java.util.Set getOnlineClients(java.util.Set, int, boolean, java.io.Serializable)"),
	new Operation("void goOffline(int, java.lang.String, java.io.Serializable)"),
	new Operation("void goOnline(int, java.lang.String, java.io.Serializable)"),
	new Operation("void ping(int, java.lang.String, java.io.Serializable)"),
	new Operation("java.util.Set queryDatabaseByEmail(java.lang.String, int)"),
	new Operation("java.util.Set queryDatabaseByName(java.lang.String, java.lang.String, java.lang.String, int)"),
	new Operation("dali.prefs.UserInfo queryDatabaseByUID(int)"),
	new Operation("dali.prefs.AuthenticatedUserInfo registerUser(dali.prefs.AuthenticatedUserInfo)")
    };
    
}
