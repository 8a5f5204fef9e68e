/*
 * Told when an object is created or when one is modified.
 */
package jalberex.com.jalberex.utils.patterns;

public interface Observer {
    void onObjectCreated(Object object);

    void onObjectModified(Object object);
}
