package lib;

/** <strong>[ PATRÓN PUBLISHER–SUBSCRIBER ]</strong><br>
 * Interfaz 'AccionAnonima' para los objetos oyentes de los eventos. La operación 'procesa' incluye
 * el código a ejecutar para poder tratar el evento. Este elemento es utilizado como componente del
 * parámetro de 'addAction' de la clase 'CommServer'.
 * @see CommServer
 */
@FunctionalInterface
public interface AccionAnonima {
     /** Define en el oyente el código para procesar el evento obj.(args)
      * @param obj Objeto sobre el que se va a ejecutar el evento        
      * @param args Argumentos para la ejecución del evento
      */     
     public void procesa(Object obj, Object[] args) throws Exception;
}
