package lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Representa los mensajes de protocolo intercambiados entre el cliente y el
 * servidor. Encapsula un evento, función o respuesta con sus argumentos si
 * los hubiera.
 */
public class ProtocolMessages implements Serializable {

	/**
	 * Identificador del servicio al que pertenece el mensaje. 
	 */
	private String id;
	/**
	 * Argumentos del mensaje. Si el mensaje carece de argumentos su valor se
	 * establece a null.
	 */
	private Object[] args;
	/**
	 * Both ends must have this same value, or reading the serialized message fails.
	 */
	private static final long serialVersionUID = 3115467588579174536L;
	/**
	 * Identificador del evento en servidor para indicar expresamente el fin
	 * del proceso. Obviamente es un mensaje unreply.
	 * 
	 * Evita que el usuario tenga que usar un mensaje unreply quitando al
	 * usuario esta responsabilidad
	 */
	static final String ID_FOR_EXIT = "EXIT!";

	/**
	 * Constructor para obtener un mensaje asociado a la finalización del
	 * proceso. Su unica función es transmitir el fin del proceso y debe ser
	 * fabricado por un método de {@link CommClient}
	 */
	public ProtocolMessages() {
		// The exit message carries no arguments, so args ends up null.
		this(ID_FOR_EXIT);
	}

	/**
	 * Contructor para obtener un mensaje con el identificador y los argumentos
	 * especificados.
	 * 
	 * @param id
	 *            Identificador del mensaje.
	 * @param args
	 *            Argumentos asociados con el mensaje.
	 */
	public ProtocolMessages(String id, Object... args) {
		this.id = id;
		// An empty argument list is stored as null, never as an empty array. toString and
		// writeObject rely on this, and readObject restores it from a count of 0.
		this.args = args.length == 0 ? null : args;
	}

	/**
	 * Obtiene los argumentos asociados con el mensaje.
	 * 
	 * @return Arreglo con los argumentos del mensaje. Si el mensaje carece de
	 *         argumentos leera un valor null.
	 */
	public Object[] getArgs() {
		return args;
	}

	/**
	 * Devuelve el identificador del mensaje.
	 * 
	 * @return Identificador del servicio del mensaje.
	 */
	public String getId() {
		return id;
	}

	private String argToString(Object arg) {
		if (arg == null) {
			return "null";
		}
		// Exceptions show only their class name; the message text is left out.
		if (arg instanceof Exception) {
			return arg.getClass().getSimpleName();
		}
		if (arg instanceof String) {
			return String.format("\"%s\"", arg);
		}
		return arg.toString();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(id);
		result.append('(');
		if (args != null) {
			// args is never an empty array here, so index 0 exists. Example: id "numero" with args
			// {2.5} prints numero(2.5), and a String argument "x" prints as "x" with the quotes.
			result.append(argToString(args[0]));
			for (int i = 1; i < args.length; i++) {
				result.append(String.format(", %s", argToString(args[i])));
			}
		}
		result.append(')');
		return result.toString();
	}

	/**
	 * The order is id, then the count, then each argument. readObject reads in exactly this order,
	 * so changing one side means changing the other.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeUTF(id);
		int n = args == null ? 0 : args.length;
		out.writeInt(n);
		if (args != null) {
			for (int i = 0; i < n; ++i) {
				out.writeObject(args[i]);
			}
		}
	}

	/**
	 * A count of 0 becomes null, matching the constructor's rule for no arguments.
	 */
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		id = in.readUTF();
		int n = in.readInt();
		if (n == 0) {
			args = null;
		} else {
			args = new Object[n];
			for (int i = 0; i < n; ++i) {
				args[i] = in.readObject();
			}
		}
	}
}
