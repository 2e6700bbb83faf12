package com.syrirex.ramaindonesiashinta;

import android.app.Application;
import android.graphics.Bitmap;

import com.syrirex.ramaindonesiashinta.Model.WorkSchedule;

import java.util.List;

/**
 * The app's Application: holds state shared between screens for the life of the process.
 */
public class RamaShintaApplication extends Application {
    private static RamaShintaApplication instance;

    /**
     * The last photo taken, handed from the camera screen to the screen that asked for it.
     */
    private Bitmap currentTemporaryBitmap;

    /**
     * Today's call plan, as last loaded by the activity page.
     */
    private List<WorkSchedule> workSchedules;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static RamaShintaApplication getInstance() {
        return instance;
    }

    public Bitmap getCurrentTemporaryBitmap() {
        return currentTemporaryBitmap;
    }

    public void setCurrentTemporaryBitmap(Bitmap currentTemporaryBitmap) {
        this.currentTemporaryBitmap = currentTemporaryBitmap;
    }

    public List<WorkSchedule> getWorkSchedules() {
        return workSchedules;
    }

    public void setWorkSchedules(List<WorkSchedule> workSchedules) {
        this.workSchedules = workSchedules;
    }
}
