/*
 * Starts the calculator server: it opens the shared static CommServer, turns on tracing and
 * message logging, registers the operations by name, then loops forever, giving each accepted
 * client its own thread running HilosSrvCalc. Registration happens before any client thread is
 * started, and those threads read com.
 */
package samples.Calculadora.servidor;

import java.io.IOException;

import lib.ChannelException;
import lib.CommServer;

import optional.Trace;

/**
 * Punto de lanzamiento del servidor de la calculadora.
 */
public class SrvCalc {
	static CommServer com;

	private static void registrarOperaciones() {
		// Only reset passes true; the client sends reset with sendUnreply and waits for no reply.
		com.addAction("reset", (o, x) -> {
			((CalculadoraOOS) o).reset();
		}, true);
		// The client boxes its double as a Double, so this cast holds for messages from that
		// client.
		com.addAction("numero", (o, x) -> {
			((CalculadoraOOS) o).numero((Double) x[0]);
		});
		com.addAction("operador", (o, x) -> {
			((CalculadoraOOS) o).operador((Character) x[0]);
		});
		com.addFunction("resultado", (o, x) -> {
			return ((CalculadoraOOS) o).resultado();
		});
	}

	public static void main(String[] args) {
		try {
			com = new CommServer();
			Trace.activateTrace(com);
			Trace.printf("-- Creado el canal del servicio %d\n", com.IdComm());
			com.activateMessageLog();
			registrarOperaciones();
			while (true) {
				int idCliente = com.waitForClient();
				Trace.printf("-- Creando hilo para el cliente %d.\n", idCliente);
				// Each client's thread loops on waitEvent, so giving each client its own thread
				// keeps one client from stalling the others.
				new Thread(new HilosSrvCalc(idCliente)).start();
				Trace.printf("-- Creado hilo para el cliente %d.\n", idCliente);
			}
		} catch (IOException | ChannelException e) {
			System.err.printf("Error: %s\n", e.getMessage());
		}
	}
}
