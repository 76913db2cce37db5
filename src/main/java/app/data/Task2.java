/*
 * Declares one no-argument action, execute, that returns nothing and throws no checked exceptions.
 */
package app.data;

public interface Task2 {
    void execute();

}
