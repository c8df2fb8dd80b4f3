package team.anterra.player.util;

import java.lang.reflect.Field;

/**
 * Reads fields a library keeps to itself.
 */
public class ReflectionHelper {

    /**
     * The value of the field called name, declared by the object's class or one of its
     * superclasses; null when there is none or it cannot be read.
     */
    public static Object getField(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
