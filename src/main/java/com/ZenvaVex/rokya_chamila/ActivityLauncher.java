/*
 * Starts another screen from an Activity, either from a ready Intent or from a class name relative
 * to the app package. Both paths reset ActivityLifecycleHelper and then run a StartActivityTask
 * through it. A named class that is not an Activity is instead created and asked to run its
 * runIntent methods with the source activity.
 */
package com.ZenvaVex.rokya_chamila;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The activity launcher class.
 */
public final class ActivityLauncher
{

    /**
     * Passes the Intent on exactly as given, with no flags added, unlike launchActivityByName.
     */
    public static void startIntent(Activity sourceActivity, Intent targetIntent)
    {
        ActivityLifecycleHelper.reset();
        ActivityLifecycleHelper.run(sourceActivity, new StartActivityTask(sourceActivity, targetIntent));
    }

    /**
     * Opens a screen by class name relative to the app package: package
     * "com.ZenvaVex.rokya_chamila" and name "Main" give "com.ZenvaVex.rokya_chamila.Main". An
     * unknown name shows nothing.
     */
    public static void launchActivityByName(Activity sourceActivity, String targetActivity, String label)
    {
        String fullyQualifiedClassName = sourceActivity.getPackageName() + '.' + targetActivity;

        try
        {
            Class<?> cls = Class.forName(fullyQualifiedClassName);

            if (Activity.class.isAssignableFrom(cls))
            {
                Intent intent = new Intent(sourceActivity, cls.asSubclass(Activity.class));
                // CLEAR_TOP means that if the target is already running in the task, the screens
                // above it are closed instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ActivityLifecycleHelper.reset();
                ActivityLifecycleHelper.run(sourceActivity, new StartActivityTask(sourceActivity, intent));
            }
            else
            {
                // Class.newInstance needs an accessible no-argument constructor. Otherwise it
                // throws an InstantiationException or IllegalAccessException, which is caught
                // below, and nothing runs.
                Object o = cls.newInstance();

                Method[] methods = cls.getDeclaredMethods();

                // getDeclaredMethods lists only methods declared on this class, not inherited
                // ones. Each one named runIntent is called with the activity as its only argument.
                // An exception thrown inside it arrives as InvocationTargetException, is caught,
                // and the loop moves on.
                for (Method m : methods)
                {
                    if (m.getName().equals("runIntent"))
                    {
                        try
                        {
                            m.invoke(o, sourceActivity);
                        }
                        catch (InvocationTargetException e)
                        {
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            String.format("Unknown class '%s' for '%s' activity.", fullyQualifiedClassName, label);
        }
        catch (InstantiationException e)
        {
        }
        catch (IllegalAccessException iae)
        {
        }
    }
}
