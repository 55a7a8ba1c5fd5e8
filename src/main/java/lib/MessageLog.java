package lib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;

/** <strong>[ MENSAJERO ]</strong><br>
 * Clase auxiliar para el registro de la información del canal de comunicaciones.
 * <P> Añade al cliente un fichero de <i>log</i> que, durante su ejecución, registra los
 * <em>mensajes</em> que se envían y se reciben.
 * <P> Los métodos están especializados para la impresión en forma de protocolo de los mensajes
 * intercambiados con el servidor.
 * <P><b>Ejemplo:</b>
 * <PRE>
 * - Al crear el <i>log</i>
 *   MessageLog.createSingleton("log.txt");
</PRE>
 */
class MessageLog {
     /** Fichero para el <i>log</i>. */
     private PrintWriter logFile;
     /** Contador de operación para la comunicación Output. */
     private int countSendMessages;
     /** Contador de operación para la comunicación Input. */
     private int countReceivedMessages;
     /** Instancia del <i>singleton</i>. */
     private static MessageLog instance = new NullMessageLog();

     /** Clase estática para la construcción del objeto {@code MessageLog} nulo.
      * <p> No cualquier objeto tiene que ser registro la información de la actividad. Este método
      * se implementa para que los objetos finales no tengan que test de consistencia para saber
      * cuando registrar la información y cuando no.
      */
     private static class NullMessageLog extends MessageLog {
          /** Crea un objeto {@code NullMessageLog} con los métodos vacíos de la clase  {@link  MessageLog}. */
          private NullMessageLog() {}
          /** Solo usada con el propósito {@code NullMessageLog} para que no registre el mensaje de salida.
            * @param msg mensaje a enviar.
            * @see ProtocolMessages
            */
          @Override
          void output(ProtocolMessages msg) {}
          /** Solo usada con el propósito {@code NullMessageLog} para que no registre el mensaje de entrada.
            * @param msg mensaje recibido
            * @see ProtocolMessages
            */
          @Override
          void input(ProtocolMessages msg) {}
          /** Solo usada con el propósito {@code NullMessageLog} para que no escriba un mensaje.
            * @param text mensaje a escribir
            * @see #println(String)
            */
          @Override
          void print(String text) {}
          /** Solo usada con el propósito {@code NullMessageLog} para que no escriba un mensaje.
            * @param text mensaje a escribir
            * @see #print(String)
            */
          @Override
          void println(String text) {}
     }//NullMessageLog

     /** Método para crear el <i>singleton</i>, y su fichero correspondiente, del objeto {@code MessageLog}.
      * @param fileName el nombre completo del fichero para el registro
      * @return {@code MessageLog.Instance}
      */
     static MessageLog createSingleton(String fileName) {
          // NullMessageLog turns every writer into a no-op, so logging calls made before this one
          // are dropped. Only the first call opens a file; later file names are ignored.
          if (instance instanceof NullMessageLog)
             instance = new MessageLog(fileName);
          return instance;
     }//createSingleton

     /** Método para obtener la instancia <i>singleton</i> de la clase {@code MessageLog}.
      * @return {@code MessageLog.Instance}
      */
     static MessageLog instance() {
          // Never null: it is either the no-op log or the file log.
          return instance;
     }//instance

     /** Constructor por defecto, sin fichero de registro. */
     private MessageLog() {}

     /** Constructor con parámetros. Abre el fichero y asigna los atributos de la instancia.
      * @param fileName el nombre completo del fichero para el registro
      */
     private MessageLog(String fileName) {
          try {
               // A PrintWriter on a File truncates an existing file. If the file cannot be opened,
               // the trace is printed and entries go to a discarding stream, so callers never see
               // the failure.
               logFile = new PrintWriter(new File(fileName));
          } catch (FileNotFoundException e) {
               e.printStackTrace();
               logFile = new PrintWriter(OutputStream.nullOutputStream());
          }//try-catch
          countSendMessages = 0;
          countReceivedMessages = 0;
     }//MessageLog

     /** <strong>[ MENSAJERO ]</strong><br>
      * Registra un mensaje enviado.
      * @param msg mensaje enviado
      * @see ProtocolMessages
      */
     void output(ProtocolMessages msg) {
          // Counting starts at 1: the second message sent is written as "S2: ...".
          countSendMessages++;
          logFile.format("S%d: %s\n", countSendMessages, msg);
          // Flushed after every entry, so the file holds every logged line even if the process
          // ends abruptly.
          logFile.flush();
     }//output

     /** <strong>[ MENSAJERO ]</strong><br>
      * Registra un mensaje recibido.
      * @param msg mensaje recibido
      * @see ProtocolMessages
      */
     void input(ProtocolMessages msg) {
          // Received messages are numbered separately from sent ones: R1, R2, and so on.
          countReceivedMessages++;
          logFile.format("R%d: %s\n", countReceivedMessages, msg);
          logFile.flush();
     }//input

     /** <strong>[ MENSAJERO ]</strong><br>
      * Escribe directamente en el fichero.
      * @param text mensaje a escribir
      * @see #println(String)
      */
     void print(String text) {
          logFile.print(text);
          logFile.flush();
     }//print

     /** <strong>[ MENSAJERO ]</strong><br>
      * Escribe directamente en el fichero.
      * @param text mensaje a escribir
      * @see #print(String)
      */
     void println(String text) {
          logFile.println(text);
          logFile.flush();
     }//println

}//MessageLog
