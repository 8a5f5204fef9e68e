/*
 * Lets observers be added or removed to hear about object changes.
 */
package jalberex.com.jalberex.utils.patterns;

public interface Observable {
    void registerObserver(Observer observer);

    void removeObserver(Observer observer);
}
