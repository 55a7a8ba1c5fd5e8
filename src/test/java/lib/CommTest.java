package lib;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reglas de la comunicación entre {@link CommServer} y {@link CommClient} en una misma JVM. */
class CommTest {

     /** Arranca un servicio en un puerto libre que atiende a cada cliente en su propio hilo,
      * como lo hacen los servidores de los ejemplos.
      */
     private static CommServer servicio() throws IOException {
          // Port 0 lets the system choose a free port, so tests don't collide; clients connect
          // through srv.IdComm().
          CommServer srv = new CommServer(0);
          srv.addFunction("suma", (o, x) -> (Integer) x[0] + (Integer) x[1]);
          srv.addFunction("divide", (o, x) -> (Integer) x[0] / (Integer) x[1]);
          srv.addFunction("texto", (o, x) -> o.toString());
          srv.addAction("anota", (o, x) -> ((StringBuilder) o).append(x[0]));
          // The extra true makes the action one-way: processEvent yields no reply for it.
          srv.addAction("anotaSinRespuesta", (o, x) -> ((StringBuilder) o).append(x[0]), true);
          // Each client gets its own thread, so one client blocked in waitEvent never holds up
          // another; fifteen clients are connected together further down.
          enHilo(() -> {
               while (true) {
                    try {
                         int id = srv.waitForClient();
                         enHilo(() -> atender(srv, id));
                    } catch (ChannelException e) { // cliente rechazado: se sigue esperando
                    } catch (IOException e) {
                         // Any other I/O failure ends the accept loop for good.
                         return;
                    } // try-catch
               } // while
          });
          return srv;
     } // servicio

     /**
      * Daemon threads, because servers are never closed: threads still blocked in waitForClient or
      * waitEvent must not keep the JVM alive.
      */
     private static void enHilo(Runnable r) {
          Thread t = new Thread(r);
          t.setDaemon(true);
          t.start();
     } // enHilo

     private static void atender(CommServer srv, int id) {
          // State is per client: "anota" appends to this builder and "texto" reads it back, so
          // "ab" holds only within one connection.
          StringBuilder oos = new StringBuilder();
          try {
               while (!srv.closed(id)) {
                    ProtocolMessages respuesta = srv.processEvent(id, oos, srv.waitEvent(id));
                    // One-way actions produce null, and nothing must be sent for them.
                    if (respuesta != null)
                         srv.sendReply(id, respuesta);
               } // while
          } catch (Exception e) { } // el cliente ha cerrado su canal
     } // atender

     private static Object llamar(CommClient cli, String evento, Object... args) throws Exception {
          cli.sendEvent(new ProtocolMessages(evento, args));
          // processReply returns the result or throws the exception raised on the server, as the
          // asserts below expect.
          return cli.processReply(cli.waitReply());
     } // llamar

     @Test
     void respuestasYExcepcionesDeLosEventos() throws Exception {
          CommServer srv = servicio();
          CommClient cli = new CommClient("localhost", srv.IdComm());
          try {
               assertEquals(5, llamar(cli, "suma", 2, 3));
               // La acción 'oneway' no responde: la siguiente respuesta es la de 'anota', OK! con null
               cli.sendEvent(new ProtocolMessages("anotaSinRespuesta", "a"));
               assertNull(llamar(cli, "anota", "b"));
               assertEquals("ab", llamar(cli, "texto"));
               assertThrows(UnknownOperation.class, () -> llamar(cli, "desconocido"));
               assertThrows(ArithmeticException.class, () -> llamar(cli, "divide", 1, 0));
          } finally {
               cli.disconnect();
          } // try-finally
     } // respuestasYExcepcionesDeLosEventos

     @Test
     void maximoDeConexionesYDesconexion() throws Exception {
          CommServer srv = servicio();
          List<CommClient> clientes = new ArrayList<>();
          // Fifteen is the limit: the sixteenth connection is refused with ChannelException.
          for (int i = 0; i < 15; ++i)
               clientes.add(new CommClient("localhost", srv.IdComm()));
          assertThrows(ChannelException.class, () -> new CommClient("localhost", srv.IdComm()));

          // EXIT! cierra en el servidor el canal del cliente y libera su plaza
          CommClient primero = clientes.get(0);
          int id = primero.clientID();
          assertFalse(srv.closed(id));
          primero.disconnect();
          // Checked right after disconnect returns, with no wait.
          assertTrue(srv.closed(id));
          // The freed slot admits a new client, and that client is served.
          CommClient otro = new CommClient("localhost", srv.IdComm());
          assertEquals(5, llamar(otro, "suma", 2, 3));
     } // maximoDeConexionesYDesconexion

     @Test
     void laBajaDeUnClienteEsperaAlRegistroEnCurso(@TempDir Path dir) throws Exception {
          MessageLogService log = new MessageLogService(dir.resolve("Servicio.log").toString());
          Thread baja = new Thread(() -> log.removeClient(1));
          // Holding the log's monitor stands in for a write in progress, so removeClient must
          // block until it is released.
          synchronized (log) { // como mientras otro hilo registra el mensaje de otro cliente
               baja.start();
               baja.join(500);
               assertTrue(baja.isAlive());
          } // synchronized
          // No timeout: the removal has to finish once the monitor is free.
          baja.join();
     } // laBajaDeUnClienteEsperaAlRegistroEnCurso

} // CommTest
