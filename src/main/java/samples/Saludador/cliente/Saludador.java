/*
 * Client that opens a CommClient with message logging, sends one "saluda" event, waits for the
 * reply, prints what processReply returns and then disconnects.
 */
package samples.Saludador.cliente;

import java.io.IOException;
import java.net.UnknownHostException;

import lib.ChannelException;
import lib.CommClient;
import lib.ProtocolMessages;

/**
 * Aplicación cliente del saludador. Pide el saludo al servidor y lo muestra.
 */
public class Saludador {
	/**
	 * Static so that both try blocks and the finally clause use the same connection.
	 */
	private static CommClient com;

	public static void main(String[] args) {

		try {
			com = new CommClient();
			com.activateMessageLog();
		} catch (UnknownHostException e) {
			System.err.printf("Servidor desconocido. %s\n", e.getMessage());
			// Exiting here keeps the second block from running with a null connection.
			System.exit(-1);
		} catch (IOException | ChannelException e) {
			System.err.printf("Error: %s\n", e.getMessage());
			System.exit(-1);
		}

		try {
			com.sendEvent(new ProtocolMessages("saluda"));
			ProtocolMessages respuesta = com.waitReply();
			System.out.println(com.processReply(respuesta));
		} catch (Exception e) {
			System.err.printf("%s: %s\n", e.getClass().getSimpleName(), e.getMessage());
		} finally {
			// Runs whether sending, waiting or processing failed, so the connection is always
			// released.
			com.disconnect();
		}
	}
}
