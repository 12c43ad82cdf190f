package injection

import dagger.android.support.DaggerAppCompatActivity

/** Base of the injected activities: members are injected by dagger-android in onCreate. */
typealias InjectableActivity = DaggerAppCompatActivity

/** The same base under the name BaseActivity extends. */
typealias DailyActivityDetailsSubcomponent = DaggerAppCompatActivity
