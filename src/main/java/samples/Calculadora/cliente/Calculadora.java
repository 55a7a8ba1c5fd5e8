package samples.Calculadora.cliente;

import java.io.IOException;
import java.net.UnknownHostException;

import lib.ChannelException;
import lib.CommClient;
import lib.Menu;
import lib.ProtocolMessages;
import lib.UnknownOperation;

import samples.Calculadora.comun.ANP_Exception;
import samples.Calculadora.comun.OperadorNoValido;

/**
 * Aplicación cliente de la calculadora. Se encarga de la interacción con el
 * usuario.
 */
public class Calculadora {
	private static CommClient com;
	private static Menu m;

	/**
	 * Envia el evento con los argumentos correspondientes al servidor. La
	 * comunicación no dispone de respuesta.
	 * 
	 * @param key
	 *            Evento
	 * @param o
	 *            Posibles argumentos del evento.
	 * @throws IOException
	 * @throws ChannelException
	 */
	private static void sendUnreply(String key, Object... o) throws IOException, ChannelException {
		/* Construir el mensaje para el servidor */
		ProtocolMessages peticion = new ProtocolMessages(key, o);
		// No reply is read. Use this only for events the server does not answer, or the leftover
		// reply will be read by the next waitReply.
		com.sendEvent(peticion);
	}

	/**
	 * Envia el evento con los argumentos correspondientes al servidor. La
	 * comunicación bloquea al cliente y deberá obtener la correspondiente
	 * respuesta.
	 * 
	 * @param key
	 *            Evento
	 * @param o
	 *            Posibles argumentos del evento.
	 * @throws IOException
	 * @throws ChannelException
	 */
	private static Object sendWaitReply(String key, Object... o) throws IOException, ChannelException {
		// Stays null whenever an error is printed. Callers cannot tell a failure from an event
		// that returns nothing.
		Object result = null;
		try {
			sendUnreply(key, o);
			/* Y leer después la respuesta */
			ProtocolMessages respuesta = com.waitReply();
			result = com.processReply(respuesta);
		} catch (ClassNotFoundException e) {
			System.err.printf("Recibido del servidor: %s\n", e.getMessage());
		} catch (UnknownOperation e) {
			System.err.printf("Recibido del servidor: %s\n", e.getMessage());
		} catch (IOException | ChannelException e) {
			// Channel and I/O errors are rethrown so main ends the session. Every other error is
			// printed, and the menu keeps running.
			throw e;
		} catch (OperadorNoValido e) {
			System.err.printf("OperadorNoValido: %s\n", e.getMessage());
		} catch (ANP_Exception e) {
			System.err.printf("ANP_Exception: %s\n", e.getMessage());
		} catch (Exception e) {
			System.err.printf("%s: %s\n", e.getClass().getSimpleName(), e.getMessage());
		}
		return result;
	}
	
	private static void interfazCliente() {
		m=new Menu("\nCalculadora", "Opción ? ");
		m.add("Introducir un número", () -> {
			System.out.print("Introduzca un número: ");
			// The double is boxed to Double, which the server casts from x[0].
			sendWaitReply("numero", m.input().nextDouble());
			});
		m.add("Introducir un operador", () -> {
			Menu operadores=new Menu("\nOperadores", "Opción ? ", false);
			operadores.add("Suma (+)", '+');
			operadores.add("Resta (-)", '-');
			operadores.add("Multiplicación (*)", '*');
			operadores.add("División (/)", '/');
			// The char is boxed to Character, which matches the server's cast.
			sendWaitReply("operador", operadores.getCharacter());
			});
		m.add("Presentar resultado", () -> {
			Object result=sendWaitReply("resultado");
			if (result!=null) {
				// A non-null result is the Double returned by the "resultado" function.
				System.out.printf("Resultado = %.3f\n",(Double)result);
			}
			});
		m.add("Restablecer calculadora", () -> {
			// Sent without waiting, so a failed reset is never reported here.
			sendUnreply("reset");
			});
}
	public static void main(String[] args) {

		// If the connection fails, the program exits before the menu is built.
		try {
			com = new CommClient();
			com.activateMessageLog();
		} catch (UnknownHostException e) {
			System.err.printf("Servidor desconocido. %s\n", e.getMessage());
			System.exit(-1);
		} catch (IOException | ChannelException e) {
			System.err.printf("Error: %s\n", e.getMessage());
			System.exit(-1);
		}

		try {
			interfazCliente();
			m.run();
		} catch (IOException | ChannelException e) {
			System.err.printf("Error crítico: %s\n", e.getMessage());
		} finally {
			/* Última oportunidad */
			m.close();
			// Runs on every exit from the menu, including after a critical error.
			com.disconnect();
		}
	}
}
