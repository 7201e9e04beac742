// Shared by the stand-ins (Firebase Auth, ML Kit): a real
// com.google.android.gms.tasks.Task that is already complete when handed out. Listeners run at once on the
// caller's thread (or on the executor given), never by a post to the main looper, so awaiting one cannot
// stall a paused Robolectric looper.
package app.pritanix.stubs

import android.app.Activity
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

class CompletedTask<T> private constructor(private val value: T?, private val failure: Exception?) : Task<T>() {

    override fun isComplete() = true
    override fun isSuccessful() = failure == null
    override fun isCanceled() = false
    override fun getException(): Exception? = failure

    override fun getResult(): T {
        if (failure != null) throw RuntimeExecutionException(failure)
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun <X : Throwable> getResult(type: Class<X>): T {
        if (failure != null && type.isInstance(failure)) throw type.cast(failure)!!
        return getResult()
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> = apply {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) listener.onSuccess(value as T)
    }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>) = addOnSuccessListener(listener)
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> =
        apply { executor.execute { addOnSuccessListener(listener) } }

    override fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply { failure?.let { listener.onFailure(it) } }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = addOnFailureListener(listener)
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> =
        apply { executor.execute { addOnFailureListener(listener) } }

    override fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply { listener.onComplete(this) }
    override fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>) = addOnCompleteListener(listener)
    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> =
        apply { executor.execute { listener.onComplete(this) } }

    // Never cancelled: a cancel listener is kept by nobody.
    override fun addOnCanceledListener(listener: OnCanceledListener): Task<T> = this
    override fun addOnCanceledListener(activity: Activity, listener: OnCanceledListener): Task<T> = this
    override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): Task<T> = this

    companion object {
        fun <T> of(value: T): Task<T> = CompletedTask(value, null)
        fun <T> failed(failure: Exception): Task<T> = CompletedTask(null, failure)

        /** Runs [block] now; its result or exception becomes the task's. */
        fun <T> run(block: () -> T): Task<T> = try {
            of(block())
        } catch (e: Exception) {
            failed(e)
        }
    }
}
