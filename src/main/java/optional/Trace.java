package optional;

import lib.ChannelException;
import lib.CommServer;

/**
 * Proporciona una forma sencilla de poner mensajes de traza por la salida
 * estándard. Los mensajes solo se muestran tras activar la traza con el
 * método activateTrace.
 */
public class Trace {

	/**
	 * Con el patrón singleton implementado únicamente existe en la aplicación
	 * una instancia de Trace.
	 */
	private static volatile Trace instance = null;
	/**
	 * Remembers which server the trace was activated for. A second activation for a different
	 * server throws.
	 */
	private static volatile CommServer service = null;

	/**
	 * Activa el mecanismo de traza para el objeto de comunicaciones pasado.
	 * 
	 * @param com
	 *            Objeto de comunicaciones en el servidor cuyo canal es
	 *            monitorizado por el mecanismo de traza.
	 * @throws ChannelException
	 *             Error al acceder al canal asociado al objeto com.
	 */
	public static void activateTrace(CommServer com) throws ChannelException {
		// Activating again with the same server is allowed and does nothing.
		if (service != null && service != com) {
			throw new IllegalStateException(
					String.format("Traza ya activada para el servicio %d\n",
							service.IdComm()));
		}
		// Solo el hilo principal puede activar la traza
		if (Thread.currentThread().getId()==1 && instance==null) {
			// Only the first call from the thread with id 1 creates the instance. From any other
			// thread, activation has no effect, and every print method stays silent.
			instance = new Trace(com);
		}
	}

	/**
	 * All print methods lock the Trace class, so output from different client threads does not mix
	 * within a single call.
	 */
	public static synchronized void print(String str) {
		if (instance != null) {
			System.out.print(str);
			System.out.flush();
		}
	}

	private Trace(CommServer com) {
		service = com;
	}

	/**
	 * @see java.lang.String#format(String,Object...)
	 * 
	 *      Vuelca la cadena formateada que nos da el método format por la
	 *      salida estándard
	 * 
	 * @param format
	 * @param args
	 */
	public static synchronized void printf(String format, Object... args) {
		if (instance != null) {
			System.out.printf(format, args);
			System.out.flush();
		}
	}

	/**
	 * Muestra un salto de línea por la salida estándard.
	 */
	public static synchronized void println() {
		if (instance != null) {
			// The nested call takes the same lock again, which is allowed because Java monitors
			// are reentrant.
			print("\n");
		}
	}

	/**
	 * Envía una cadena por la salida estándard y un salto de línea.
	 * 
	 * @param str
	 *            Cadena a mostrar.
	 */
	public static synchronized void println(String str) {
		if (instance != null) {
			print(str);
			print("\n");
		}
	}

	/**
	 * Envía una cadena por la salida estándard pero comienza indicando el
	 * cliente al que pertenece. Esta versión del método print está pensada
	 * para el mecanismo de traza de cada cliente en el lado servidor.
	 * 
	 * @param idClient
	 *            Identificador del cliente que invoca al método.
	 * @param str
	 *            Cadena que se pone por la salida estándard.
	 */
	public static synchronized void print(int idClient, String str) {
		if (instance != null) {
			// Example prefix for client 3: "Cliente 3 --> ".
			System.out.printf("Cliente %d --> ", idClient);
			System.out.print(str);
			System.out.flush();
		}
	}

	/**
	 * Funciona como un printf.
	 * 
	 * @param idClient
	 *            Identificador del cliente que invoca al método.
	 * @param format
	 * @param args
	 * @see Trace#printf(String,Object[])
	 */
	public static synchronized void printf(int idClient, String format,
			Object... args) {
		if (instance != null) {
			System.out.printf("Cliente %d --> ", idClient);
			System.out.printf(format, args);
			System.out.flush();
		}
	}

	/**
	 * Funciona como un println.
	 * 
	 * @param idClient
	 *            Identificador del cliente que invoca al método.
	 * @param str
	 *            Cadena a enviar a salida estándard.
	 * @see Trace#println(String)
	 */
	public static synchronized void println(int idClient, String str) {
		if (instance != null) {
			print(idClient, str + "\n");
		}
	}

}
