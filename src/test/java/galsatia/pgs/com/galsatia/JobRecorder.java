package galsatia.pgs.com.galsatia;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The system's job scheduler as the tests need it: besides what Robolectric's shadow keeps, it remembers the work
 * each JobIntentService was given (enqueueWork), so a test can run that work as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> WORK = new ArrayList<>();

    @Implementation(minSdk = 26)
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[] {job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** The work items enqueued for this service class since the last call, oldest first. */
    static List<Intent> take(Class<?> service) {
        List<Intent> out = new ArrayList<>();
        synchronized (WORK) {
            WORK.removeIf(w -> {
                if (!w[0].equals(service.getName())) return false;
                out.add((Intent) w[1]);
                return true;
            });
        }
        return out;
    }

    @Resetter
    public static void reset() {
        synchronized (WORK) {
            WORK.clear();
        }
    }
}
