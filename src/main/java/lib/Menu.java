package lib;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.InputMismatchException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Clase para la gestión a alto nivel de un menú de opciones.
 * <p>
 * Cada instancia mantiene una información sobre el número de instancias para ser diferenciada la opción de
 * finalización del menú.
 *<p>Construcción
 *<pre>
      Menu menu = new Menu("Menú principal", "Opción: ");
      menu.add("Menú 2", menu2);
      menu.add("Hoy", hoy);
      ...
 *  </pre>
 */
public class Menu {     
     /** Número de instancias */
     private static int numInstances = 0;
     /** Opciones del menú */
     private ArrayList<AbstractMap.SimpleImmutableEntry<String, ?>> menuOptions = new ArrayList<>();
     /** Matriz de adyacencias. Indica las opciones seleccionables desde unas opciones en concreto. En el orden de las opciones del menú.*/
     private ArrayList<List<Integer>> adyacentOptions;
     /** Título del menú */
     private String menuTitle;
     /** Indice de la opción seleccionada. Comienza en -1 hasta que se selecciona o se establece la opción inicial. */
     private int indexOfTheSelectedOption;
     /** Número de adyacencias en la matriz. El número de ellas que han sido definidas */
     private int adjacencies;
     /** Indica el tipo de funcionamiento del menú: iterativo (permite revisar las opciones más de una vez) o no iterativo (se ordena salir a la llamada al menú)*/
     private boolean backOption;
     /** Indica el texto de solicitud de selección */
     private String prompt;
     /** Entrada para el control y gestión de la selección, común a todos los menús.*/
     private static final Scanner sin = new Scanner(System.in);
     /** Timer para la ejecución periódica del menú. */
     private Timer timer;
     
     /** Constructor principal.<br>
      * El menú por defecto sí retorna a la selección principal de las opciones<br>
      * El primer menú que se invoca recibe la opción 'Finalizar', si no es así, la segunda y más, reciben la opción 'Volver'.
      * @param title El título del menú que es mostrado al ser activado.
      * @param prompt Mensaje de solicitud de selección; se recomienda terminar con el carácter ' ', o introducir otro que facilite la lectura.
      */
     public Menu(String title, String prompt) {
          // Iterative by default, so choices repeat until option 0 is chosen.
          this(title, prompt, true);
     } //Menu

     /** Constructor principal.<br>
      * Según 'iterativeSelection', el menú retorna o no a la selección de las opciones<br>
      * El primer menú que se invoca recibe la opción 'Finalizar', si no es así, la segunda y más, reciben la opción 'Volver'.
      * @param title El título del menú que es mostrado al ser activado.
      * @param prompt Mensaje de solicitud de selección; se recomienda terminar con el carácter ' ', o introducir otro que facilite la lectura.
      * @param iterativeSelection - Tipo de selección iterativo {<strong>TRUE</strong> : se vuelve al menú padre correspondiente [por defecto] | <strong>FALSE</strong>: se termina la selección}
      */
     public Menu(String title, String prompt, boolean iterativeSelection) {
          menuTitle = title;
          this.prompt = prompt;
          backOption = iterativeSelection;
          // Option 0 always exists and holds a null value. Because numInstances is static and
          // never decreases, only the first Menu created in the JVM labels it "Finalizar" and
          // every later one labels it "Volver".
          menuOptions.add(new AbstractMap.SimpleImmutableEntry<>((numInstances == 0) ? "Finalizar" : "Volver", null));
          adyacentOptions = null;
          adjacencies = 0;
          ++numInstances;
          indexOfTheSelectedOption = -1;
     } //Menu
     
     /** Opción de menú
      * Mediante este método se añade una opción del menú con la ejecución de una acción.
      * @param option El texto asociado a la opción.
      * @param f El objeto asociado a la selección: implementa la interfaz de FuncionAnonimaCliente. Se ejecuta cuando se selecciona la opción correspondiente.
      */
     public void add(String option, FuncionAnonimaCliente f) {
          menuOptions.add(new AbstractMap.SimpleImmutableEntry<>(option, f));
     } //add

     /** Opción de menú
      * Mediante este método se añade una opción del menú con retorno al objeto seleccionado.
      * @param option El texto asociado a la opción.
      * @param o El objeto asociado a la selección: no constituye ninguna acción por lo que debe ser gestionado por parte de la llamada.
      */
     public void add(String option, Object o) {
          // A value that is not a FuncionAnonimaCliente is never run. It is only handed back by
          // getObject and the typed getters.
          menuOptions.add(new AbstractMap.SimpleImmutableEntry<>(option, o));
     } //add

     /** Opción de menú
      * Mediante este método se añade una opción del menú. El objeto de retorno será
      * <b>null</b>. Si el texto es "Finalizar" (sin distinguir mayúsculas) sustituye a la opción 0
      * y el menú pasa a ser iterativo.
      * @param option El texto asociado a la opción.
      */
     public void add(String option) {
          // Matched without regard to case. Instead of adding an option, this relabels option 0
          // and forces iterative mode, which makes the exit option visible.
          if(option.toUpperCase().equals("FINALIZAR")) {
               backOption = true;                  
               menuOptions.set(0, new AbstractMap.SimpleImmutableEntry<>(option, null));
          } else {
               menuOptions.add(new AbstractMap.SimpleImmutableEntry<>(option, null));
          } //if
     } //add

     /** Método para procesar para un "FuncionAnonimaCliente" la selección de
      * las acciones de un menú. El procesamiento se mantiene hasta que ocurre
      * que se selecciona la opción correspondiente al menupadre ("Finalizar" / "Volver").
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException En caso de error atrapado por le conexión del canal.
      */
     public void run() throws IOException, ChannelException {
          // An iterative menu repeats until option 0 is chosen. A non-iterative menu runs one
          // choice, and since it is never offered option 0, that choice is always 1 or more.
          selectOption();
          if(backOption) {
               while(indexOfTheSelectedOption != 0) {
                    Object o = menuOptions.get(indexOfTheSelectedOption).getValue();
                    // An option without an action only ends the current choice.
                    if(o instanceof FuncionAnonimaCliente)
                         ((FuncionAnonimaCliente) o).lanzar();
                    selectOption();
               } //while
          } else {
               Object o = menuOptions.get(indexOfTheSelectedOption).getValue();
               if(o instanceof FuncionAnonimaCliente)
                    ((FuncionAnonimaCliente) o).lanzar();
          } //if
     } //run

     /** Método para la ejecución reiterada de la acción seleccionada.
      * @return TRUE: ha ejecutado una acción / FALSE: ha seleccionado la salida (opción 0).
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException En caso de error atrapado por le conexión del canal.
      */  
     public boolean runSelection() throws IOException, ChannelException {
          selectOption();
          // Option 0 is offered only in iterative menus, so a non-iterative menu never returns
          // false here.
          if(indexOfTheSelectedOption == 0)
               return false;
          Object o = menuOptions.get(indexOfTheSelectedOption).getValue();
          if(o instanceof FuncionAnonimaCliente)
               ((FuncionAnonimaCliente) o).lanzar();
          return true;          
     } //runSelection

     /** Método para ejecutar el menú periódicamente mediante un {@link Timer}.
      * @param period Periodo en milisegundos entre ejecuciones.
      */
     public void run(long period) {
          // The Timer runs the menu on its own background thread, starting at once. Runs never
          // overlap, because the task blocks on input and a Timer uses a single thread. If one run
          // lasts longer than period, the next starts right after it ends.
          timer = new Timer();
          timer.schedule(new RefreshMenu(), 0, period);
     } //run

     /** Método para devolver el objeto correspondiente a la opción seleccionada.
      * @return el objeto correspondiente a la última selección. El rango para el índice de la selección incluye la opción 0.<br>
      * <b>null</b> si la selección es <code>Finalizar</code> u <b>Volver</b>.
      */  
     public Object getObject() {
          // Blocks until a valid choice is made. Option 0 always maps to null.
          selectOption();
          return (indexOfTheSelectedOption == 0) ? null : menuOptions.get(indexOfTheSelectedOption).getValue();
     } //getObject

     /** Método para devolver el objeto de tipo <b>Character</b> correspondiente a la opción seleccionada.
      * @return el objeto 'casteado' como tipo <b>Character</b> correspondiente a la última selección.
      * <p>Si la selección es <code>Finalizar</code> u <b>Volver</b> devuelve 'null'; si el objeto seleccionado
      * <i>no es</i> de tipo <b>Character</b> lanza {@link ClassCastException}.
      */
     public Character getCharacter() {
          // A null value passes the cast; a value of another type fails with ClassCastException.
          return (Character) getObject();
     } //getCharacter

     /** Método para devolver el objeto de tipo <b>Integer</b> correspondiente a la opción seleccionada.
      * @return el objeto 'casteado' como tipo <b>Integer</b> correspondiente a la última selección.
      * <p>Si la selección es <code>Finalizar</code> u <b>Volver</b> devuelve 'null'; si el objeto seleccionado
      * <i>no es</i> de tipo <b>Integer</b> lanza {@link ClassCastException}.
      */
     public Integer getInteger() {
          return (Integer) getObject();
     } //getInteger

     /** Método para devolver el objeto de tipo <b>Double</b> correspondiente a la opción seleccionada.
      * @return el objeto 'casteado' como tipo <b>Double</b> correspondiente a la última selección.
      * <p>Si la selección es <code>Finalizar</code> u <b>Volver</b> devuelve 'null'; si el objeto seleccionado
      * <i>no es</i> de tipo <b>Double</b> lanza {@link ClassCastException}.
      */
     public Double getDouble() {
          return (Double) getObject();
     } //getDouble

     /** Método para devolver el objeto de tipo <b>String</b> correspondiente a la opción seleccionada.
      * @return el objeto 'casteado' como tipo <b>String</b> correspondiente a la última selección.
      * <p>Si la selección es <code>Finalizar</code> u <b>Volver</b> devuelve 'null'; si el objeto seleccionado
      * <i>no es</i> de tipo <b>String</b> lanza {@link ClassCastException}.
      */
     public String getString() {
          return (String) getObject();
     } //getString

     /** Método para obtener el {@link Scanner} con el que se lee desde la entrada estándar.
      * @return Objeto {@link Scanner}
      */
     public Scanner input() {
          return sin;
     } //input

     /** Método para cerrar el {@link Scanner} con el que se lee desde la entrada estándar.
      * <p><strong>NOTA:</strong> cierra también la entrada estándar.
      */
     public void close() {
          // The Scanner is shared by every Menu, so closing it closes System.in and no menu can
          // read input again.
          sin.close();
     } //close

     /** Adyacencias para las selecciones de los menú. 
      * Método para la implementación del grafo de las selecciones.<br>
      * Se implementa una matriz de adyacencias para la lista de menú de opciones.<br>
      * @param numOption - Número de la opción del menú
      * @param st Adyacentes desde el número de opción indicado
      */
     void addAdyacent(int numOption, Stream<Integer> st) throws Exception {
          // The table is built on first use with one empty list per option existing at that
          // moment. Options added later get no slot, so all options must be added before the first
          // adjacency.
          if(adyacentOptions == null) {
               adyacentOptions = new ArrayList<>(menuOptions.size());
               for (int k = 0; k < menuOptions.size(); ++k) adyacentOptions.add(k, new LinkedList<>());
               // In iterative mode option 0 is counted here as already configured, so it needs no
               // call of its own.
               if(backOption)
                    ++adjacencies;
          } //if
          List<Integer> l;
          l = st.collect(Collectors.toCollection(LinkedList::new));
          // In iterative mode, 0 is placed first in any list that lacks it, so the exit can be
          // reached from every option.
          if(backOption) {
               if(!l.contains(0)) l.add(0, 0);
          } //if
          // Each call counts once, so every option needs exactly one call. Example: an iterative
          // menu with options 0, 1 and 2 starts at 1 and reaches 3 after calls for 1 and 2, which
          // matches menuOptions.size().
          adyacentOptions.set(numOption, l);
          ++adjacencies;          
     } //addAdyacent

     /** Adyacencias para las selecciones de los menú. 
      * Método para la implementación del grafo de las selecciones.<br>
      * Si 'initial' es TRUE, establece además la opción indicada como opción inicial.
      * @param numOption - Número de la opción del menú
      * @param initial TRUE: Es la primera selección
      * @param st Adyacentes desde el número de opción indicado
      */
     void addAdyacent(int numOption, boolean initial, Stream<Integer> st) throws Exception {
          // The initial option is the starting node, so the first prompt offers only its
          // neighbours.
          if(initial) indexOfTheSelectedOption = numOption;
          addAdyacent(numOption, st);          
     } //addAdyacent

     /** Método para seleccionar la opción de un menú.
      * @return opción seleccionada
      */
     private int selectOption() {
          // Once any adjacency exists, both an initial option and a list for every option are
          // required. Otherwise selection fails with IllegalStateException.
          if (adjacencies != 0 && indexOfTheSelectedOption == -1)
               throw new IllegalStateException("no se ha establecido la configuración inicial del menú");
          if (adjacencies != 0 && adjacencies != menuOptions.size())
               throw new IllegalStateException(String.format("Hay %d opciones de menú sin adyacencias",
                                                             menuOptions.size() - adjacencies));
          int selection = 0;
          boolean validSelection = false;
          List<Integer> validOptions = new LinkedList<>();          
          List<Integer> listOptions = null;
          // Without adjacencies every option is offered. With them, only the options listed for
          // the previous selection are offered.
          if(adjacencies != 0)
               listOptions = adyacentOptions.get(indexOfTheSelectedOption);
          while(!validSelection) {
               System.out.println(menuTitle);
               ListIterator<AbstractMap.SimpleImmutableEntry<String, ?>> itr = menuOptions.listIterator();
               // Non-iterative menus skip option 0, so it is neither shown nor accepted.
               if(!backOption)
                    itr.next();
               while(itr.hasNext()) {
                    int currentIndex = itr.nextIndex();
                    String current = itr.next().getKey();
                    if(!(adjacencies != 0 && !listOptions.contains(currentIndex))) {
                         validOptions.add(currentIndex);
                         System.out.printf("  %d. %s\n", currentIndex, current);
                    } //if
               } //while
               System.out.print(prompt);
               try {
                    selection = sin.nextInt();
               } catch(InputMismatchException e) {
                    // Non-numeric input becomes -1, which never matches an offered index.
                    selection = -1;
               } //try-catch
               // Discards the rest of the line, including any rejected token, so the next nextInt
               // starts on fresh input.
               sin.nextLine();
               validSelection = validOptions.contains(selection);
               if(!validSelection)
                    System.out.println("Selección no válida");
          } //while
          // The choice becomes the current node for the next call.
          indexOfTheSelectedOption = selection;
          return selection;
     } //selectOption

     /** Tarea periódica que ejecuta el menú.
      */
     private class RefreshMenu extends TimerTask {    
          @Override
          public void run() {
               // Same flow as run(). Only IOException and ChannelException cancel the timer. Any
               // other uncaught exception ends the Timer's thread, and no further runs happen.
               try {
                    selectOption();
                    if(backOption) {
                         while(indexOfTheSelectedOption != 0) {
                              Object o = menuOptions.get(indexOfTheSelectedOption).getValue();
                              if(o instanceof FuncionAnonimaCliente)
                                   ((FuncionAnonimaCliente) o).lanzar();
                              selectOption();
                         } //while
                    } else {
                         Object o = menuOptions.get(indexOfTheSelectedOption).getValue();
                         if(o instanceof FuncionAnonimaCliente)
                              ((FuncionAnonimaCliente) o).lanzar();
                    } //if
               } catch (IOException | ChannelException e) {
                    timer.cancel();
               } //try-catch
          } //run
     } //RefreshMenu

} //Menu
