package lib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/** <strong>[ MENSAJERO ]</strong><br>
 * Clase auxiliar para el registro de la información del canal de comunicaciones.
 * <P> Añade al servicio un fichero de <i>log</i> que, durante su ejecución, registra todos los
 * <em>mensajes</em> que se reciben desglosados por cliente.
 */
class MessageLogService {
     /** Fichero para el <i>log</i>. */
     private PrintWriter logFile;
     /** Contador de operación para la comunicación Output. */
     private Map<Integer, Integer> countSendMessages;
     /** Contador de operación para la comunicación Input. */
     private Map<Integer, Integer> countReceivedMessages;

     /** Constructor con parámetros. Abre/Crea (si no existe) el fichero y asigna los atributos de la instancia.
      * @param fileName el nombre completo del fichero para el registro
      */
     MessageLogService(String fileName) {
          try {
               // Truncates an existing file. If the file cannot be opened, entries go to a
               // discarding stream instead.
               logFile = new PrintWriter(new File(fileName));
          } catch (FileNotFoundException e) {
               e.printStackTrace();
               logFile = new PrintWriter(OutputStream.nullOutputStream());
          }//try-catch
          // Only an initial size for MAX_CONNECTIONS clients. The maps grow as needed, since
          // client ids keep rising.
          countSendMessages = new HashMap<>(ChannelServer.MAX_CONNECTIONS);
          countReceivedMessages = new HashMap<>(ChannelServer.MAX_CONNECTIONS);
     }//MessageLogService

     /** <strong>[ MENSAJERO ]</strong><br>
      * Registra un mensaje originado en el servidor hacia el cliente.
      * @param idClient Identificador de cliente.
      * @param msg mensaje a enviar
      * @see ProtocolMessages
      */
     synchronized void output(int idClient, ProtocolMessages msg) {
          // Counters are kept per client id and updated under the instance lock, so each client's
          // numbering has no gaps or repeats. Example: the third message sent to client 4 is
          // written as "S3(c4): ...".
          Integer value = countSendMessages.get(idClient);
          int n = value == null ? 1 : value + 1;
          countSendMessages.put(idClient, n);
          logFile.format("S%d(c%d): %s\n", n, idClient, msg);
          logFile.flush();
     }//output

     /** <strong>[ MENSAJERO ]</strong><br>
      * Registra un mensaje originado en el cliente hacia el servidor.
      * @param idClient Identificador de cliente.
      * @param msg mensaje recibido
      * @see ProtocolMessages
      */
     synchronized void input(int idClient, ProtocolMessages msg) {
          // Numbered separately from sent messages, also per client: "R1(c4)", "R2(c4)", and so
          // on.
          Integer value = countReceivedMessages.get(idClient);
          int n = value == null ? 1 : value + 1;
          countReceivedMessages.put(idClient, n);
          logFile.format("R%d(c%d): %s\n", n, idClient, msg);
          logFile.flush();
     }//input

     /** <strong>[ MENSAJERO ]</strong><br>
      * Escribe directamente en el fichero.
      * @param idClient Identificador de cliente.
      * @param text mensaje a escribir
      * @see #println(int, String)
      */
     synchronized void print(int idClient, String text) {
          logFile.printf("c%d -- %s", idClient, text);
          logFile.flush();
     }//print

     /** <strong>[ MENSAJERO ]</strong><br>
      * Escribe directamente en el fichero.
      * @param idClient Identificador de cliente.
      * @param text mensaje a escribir
      * @see #print(int, String)
      */
     synchronized void println(int idClient, String text) {
          logFile.printf("c%d -- %s\n", idClient, text);
          logFile.flush();
     }//println

     /** Elimina de los mapas correspondientes al contador de mensajes de entrada y salida del cliente
      * de identificador {@code idClient}.
      * @param idClient Identificador de cliente.
      */
     synchronized void removeClient(int idClient) {
          // Called when a client exits. A client seen again after this would restart at 1.
          countSendMessages.remove(idClient);
          countReceivedMessages.remove(idClient);         
     }//removeClient

}//MessageLogService
