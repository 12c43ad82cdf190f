package app.rx

/** Same base observer under the name some screens import (observers.Observer). */
typealias Observer<T> = SimpleObserver<T>
