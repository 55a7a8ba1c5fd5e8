package lib;

/** <strong>[ PATRÓN PUBLISHER–SUBSCRIBER ]</strong><br>
 * Interfaz 'FuncionAnonima' para los objetos oyentes de los eventos. La operación 'procesa'
 * incluye el código a ejecutar para poder tratar el evento y un valor a retornar. Este elemento
 * es utilizado como componente del parámetro de 'addFunction' de la clase 'CommServer'.
 * @see CommServer
 */
@FunctionalInterface
public interface FuncionAnonima {
     /** Define en el oyente el código para procesar el evento obj.(args)
     * @param obj Objeto sobre el que se va a ejecutar el evento        
     * @param args Argumentos para la ejecución del evento
     * @return El valor retornado por el evento o 'null' si no hay respuesta.
     */     
     public Object procesa(Object obj, Object[] args) throws Exception;
     
} // FuncionAnonima
