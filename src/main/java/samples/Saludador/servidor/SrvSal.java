/*
 * Server that creates a CommServer with tracing and message logging, maps "saluda" to
 * SaludadorOOS.saluda(), then loops forever handing each accepted client to its own HilosSrvSal
 * thread on the shared channel.
 */
package samples.Saludador.servidor;

import java.io.IOException;

import lib.ChannelException;
import lib.CommServer;

import optional.Trace;

/**
 * Punto de lanzamiento del servidor del saludador.
 */
public class SrvSal {

	public static void main(String[] args) {
		try {
			CommServer com = new CommServer();
			Trace.activateTrace(com);
			Trace.printf("-- Creado el canal del servicio %d\n", com.IdComm());
			com.activateMessageLog();
			// Registered before the accept loop, so the handler already exists when any client
			// thread starts.
			com.addFunction("saluda", (o, x) -> {
				return ((SaludadorOOS) o).saluda();
			});
			while (true) {
				int idCliente = com.waitForClient();
				Trace.printf("-- Creando hilo para el cliente %d.\n", idCliente);
				new Thread(new HilosSrvSal(idCliente, com)).start();
				Trace.printf("-- Creado hilo para el cliente %d.\n", idCliente);
			}
		} catch (IOException | ChannelException e) {
			// An I/O or channel error, including one from waitForClient, ends the accept loop.
			System.err.printf("Error: %s\n", e.getMessage());
		}
	}
}
