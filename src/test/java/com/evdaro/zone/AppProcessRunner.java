/*
 * Gives every test method its own Robolectric sandbox by making each method's class-loader
 * configuration different, so static state set by one test is never seen by the next.
 */
package com.evdaro.zone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as a phone starts the app in a new process: what the
 * app keeps in static fields (its zones' registrations among them) starts empty each time.
 */
public class AppProcessRunner extends RobolectricTestRunner {

    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The added instrumented name is built from the test class and method name, and only
        // serves to make this configuration unique per method.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
