package samples;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Los ejemplos tal como se usan: el servidor y los clientes, cada uno en su
 * JVM, con sus propios main y en el puerto por defecto.
 */
class MuestrasTest {

	/** Programa lanzado en una JVM hija, con la salida de error unida a la estándar. */
	private static class Programa {
		private final Process p;
		private final Reader salida;
		private final Writer entrada;
		private final StringBuilder leido = new StringBuilder();

		Programa(String clase, Path dir) throws IOException {
			// Same java and classpath as the tests; the working directory is dir, so the log files
			// end up there.
			p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), clase)
					.directory(dir.toFile()).redirectErrorStream(true).start();
			salida = new InputStreamReader(p.getInputStream(), UTF_8);
			entrada = new OutputStreamWriter(p.getOutputStream(), UTF_8);
		}

		/** Lee la salida hasta que aparece el texto, y la consume hasta él. */
		void esperar(String texto) throws Exception {
			long limite = System.currentTimeMillis() + 20000;
			while (leido.indexOf(texto) < 0) {
				// ready() avoids a blocking read, so the 20-second limit can still fire.
				if (salida.ready()) {
					leido.append((char) salida.read());
				} else if (System.currentTimeMillis() > limite) {
					fail(String.format("Se esperaba «%s» y se ha leído:\n%s", texto, leido));
				} else {
					Thread.sleep(10);
				}
			}
			// Consuming through the match keeps a repeated text such as "Opción ? " from matching
			// its earlier occurrence again.
			leido.delete(0, leido.indexOf(texto) + texto.length());
		}

		/** Escribe una línea en la entrada del programa. */
		void escribir(String linea) throws IOException {
			entrada.write(linea + "\n");
			entrada.flush();
		}

		/** Espera a que el programa termine por sí mismo y devuelve su código de salida. */
		int terminar() throws InterruptedException {
			assertTrue(p.waitFor(20, TimeUnit.SECONDS), "El programa no ha terminado");
			return p.exitValue();
		}

		void parar() throws InterruptedException {
			p.destroyForcibly().waitFor();
		}
	}

	@Test
	void calculadora(@TempDir Path dir) throws Exception {
		Programa srv = new Programa("samples.Calculadora.servidor.SrvCalc", dir);
		try {
			srv.esperar("Esperando por un cliente");
			Programa cli = new Programa("samples.Calculadora.cliente.Calculadora", dir);
			try {
				// Pairs of expected text and line to write; null means only wait. The length must
				// stay even.
				String[] dialogo = {
						"Opción ? ", "1", "número: ", "2.5",
						"Opción ? ", "2", "División (/)\nOpción ? ", "3",
						"Opción ? ", "1", "número: ", "4",
						"Opción ? ", "3", "Resultado = 10.000\n", null,
						"Opción ? ", "1", "número: ", "5",
						"ANP_Exception: Se esperaba un operador\n", null,
						"Opción ? ", "0" };
				for (int i = 0; i < dialogo.length; i += 2) {
					cli.esperar(dialogo[i]);
					if (dialogo[i + 1] != null)
						cli.escribir(dialogo[i + 1]);
				}
				assertEquals(0, cli.terminar());
			} finally {
				// Kills the client if a wait failed; after a normal exit it has no effect.
				cli.parar();
			}
		} finally {
			srv.parar();
		}
	}

	@Test
	void saludador(@TempDir Path dir) throws Exception {
		Programa srv = new Programa("samples.Saludador.servidor.SrvSal", dir);
		try {
			srv.esperar("Esperando por un cliente");
			// Clients run one after another, and the server's count carries over: the second one
			// sees 2.
			for (int n = 1; n <= 2; ++n) {
				Programa cli = new Programa("samples.Saludador.cliente.Saludador", dir);
				try {
					cli.esperar("Número de clientes conectados: " + n + "\n");
					assertEquals(0, cli.terminar());
				} finally {
					cli.parar();
				}
			}
			assertTrue(Files.readString(dir.resolve("Client_2.log"))
					.contains("R1: OK!(\"Número de clientes conectados: 2\")"));
			assertTrue(Files.readString(dir.resolve("Servicio_15000.log"))
					.contains("S1(c1): OK!(\"Número de clientes conectados: 1\")"));
		} finally {
			srv.parar();
		}
	}
}
