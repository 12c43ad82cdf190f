package app.rx

import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import io.reactivex.CompletableObserver
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * Base RxJava observer: subclasses override what they need (usually onSubscribe and onNext);
 * errors are logged, completion is ignored.
 */
abstract class SimpleObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: T & Any) {}
    override fun onError(e: Throwable) {
        LogUtils.logThrowable(e)
    }
    override fun onComplete() {}
}

/** Base RxJava Single observer; errors are logged. */
abstract class BaseSingleObserver<T> : SingleObserver<T> {
    override fun onSubscribe(d: Disposable) {}
    override fun onSuccess(t: T & Any) {}
    override fun onError(e: Throwable) {
        LogUtils.logThrowable(e)
    }
}

/** Base RxJava Completable observer; errors are logged. */
abstract class BaseCompletableObserver : CompletableObserver {
    override fun onSubscribe(d: Disposable) {}
    override fun onComplete() {}
    override fun onError(e: Throwable) {
        LogUtils.logThrowable(e)
    }
}

typealias BaseObserver<T> = SimpleObserver<T>
typealias NextObserver<T> = SimpleObserver<T>
typealias ValueObserver<T> = SimpleObserver<T>
typealias SimpleSingleObserver<T> = BaseSingleObserver<T>
typealias SingleValueObserver<T> = BaseSingleObserver<T>
