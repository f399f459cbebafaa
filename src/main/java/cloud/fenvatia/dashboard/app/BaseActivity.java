package cloud.fenvatia.dashboard.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class for the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {


}
