/*
 * Turns a key and its attribute vector into an object by trying three sources in order. First, a
 * RichNum when the key names a RichNumUsage. Next, whatever a static make(Vector) method returns
 * on a same-named class in the spec package. Last, the raw string literal attribute. When none
 * applies, it returns null and logs a warning.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Associations Factory
 */
public class SpecFactory {

    private SpecFactory() {
    }
    
    /**
     * Constants in RichNumUsage declaration order, scanned one by one by richNumFromUsage.
     */
    static final private RichNumUsage[] usages = RichNumUsage.class.getEnumConstants();

    /**
     * A missing class or make method yields null so the caller can fall through; errors thrown
     * inside the target make surface as InvocationTargetException.
     */
    static final private Object instantiateSpec(String key, Vector<Assoc<String, Object>> association)
            throws IllegalAccessException, InvocationTargetException {
        Object factory = null;
        try {
            final String factoryName = Globals.SPEC_PACKAGE_NAME + "." + key;
            final Class<?> cls = Class.forName(factoryName);
            try {
                Method method = cls.getMethod("make", Vector.class);
                // The target is null because make is static.
                factory = method.invoke(null, association);
            } catch (NoSuchMethodException e) {
                // It was not found, that's o.k... keep looking
            }
        } catch (ClassNotFoundException ignore) {
            // Keep on going
        }
        return factory;
    }

    static final private Object richNumFromUsage(String key, Vector<Assoc<String, Object>> association) {
        Object factory = null;
        for (RichNumUsage usage : usages) {
            if (usage.name().equals(key)) {
                Option<Object> opt = AssocList.get("(STRING_LITERAL)", association);
                // Key Absolute with literal "12" gives RichNum(12.0, Absolute), and with no
                // literal the value is 0.0; a non-numeric literal throws NumberFormatException.
                double value = opt.isSome() ? Double.parseDouble((String)opt.value()) : 0.0;
                RichNum richNum = new RichNum(value, usage);
                factory = richNum;
                break;
            }
        }
        return factory;
    }

    static final private Object stringFromLiteral(String key, Vector<Assoc<String, Object>> association) {
        Object factory = null;
        Option<Object> opt = AssocList.get("(STRING_LITERAL)", association);
        factory = opt.isSome() ? (String)opt.value() : null;
        return factory;
    }

    static public final Object make(String key, Vector<Assoc<String, Object>> association)
            throws IllegalAccessException, InvocationTargetException {
        // Usage names win, so a key that matches both a usage and a class always produces a
        // RichNum.
        Object factory = richNumFromUsage(key, association);
        if (factory == null) {
            factory = instantiateSpec(key, association);
        }
        // Also reached when a found make method itself returns null.
        if (factory == null) {
        	factory = stringFromLiteral(key, association);
        	if (factory == null) {
        		Logger.warning("Specification factory not found at: " + key);
        	}
        }
        return factory;
    }

}
