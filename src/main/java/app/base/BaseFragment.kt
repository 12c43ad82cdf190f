package app.base

import dagger.android.support.DaggerFragment

/** Base of the app's fragments: members are injected by dagger-android when attached. */
abstract class BaseFragment : DaggerFragment()
