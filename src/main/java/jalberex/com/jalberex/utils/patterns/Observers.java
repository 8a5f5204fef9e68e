package jalberex.com.jalberex.utils.patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of one Observable. Each notification goes to a copy of the list, so an observer
 * may remove itself while it is told.
 */
public class Observers<T extends Observer> {

    private final List<T> observers = new ArrayList<>();

    public void add(T observer) {
        observers.add(observer);
    }

    public void remove(T observer) {
        observers.remove(observer);
    }

    public void notifyObjectCreated(Object object) {
        for (T observer : new ArrayList<>(observers)) {
            observer.onObjectCreated(object);
        }
    }

    public void notifyObjectModified(Object object) {
        for (T observer : new ArrayList<>(observers)) {
            observer.onObjectModified(object);
        }
    }
}
