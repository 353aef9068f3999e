// Stand-in for Firebase Performance Monitoring, which no registry here serves: it only keeps
// the collection state that it was given and measures nothing.
package com.google.firebase.perf;

public class FirebasePerformance {

    private static final FirebasePerformance instance = new FirebasePerformance();

    public boolean performanceCollectionEnabled;

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        performanceCollectionEnabled = enabled;
    }
}
