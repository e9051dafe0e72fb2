/*
 * Declares no fields or methods, so Gson maps nothing into it.
 */
package ch.fenravia.titilisexplore.home.obj;

public class DIVERSES {

}
