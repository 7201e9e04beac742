/*
 * Models user-facing text as a string resource with format arguments, a plural resource, or
 * literal text, so it can be built without a Context and turned into a String later. Each
 * variant's resolve(Context) delegates to the shared resolve(Resources), which resolves nested
 * UiText arguments recursively before formatting. Equality and hashing compare ids and arguments,
 * or the text, so two equal descriptions compare equal.
 */
package app.pritanix.core.ui

import android.content.Context
import android.content.res.Resources

/**
 * Text resolved to a [String] against Android resources.
 */
public sealed interface UiText {
    public fun resolve(context: Context): String

    /** Resolves against [resources]; [UiText] arguments are resolved first. */
    public fun resolve(resources: Resources): String = when (this) {
        is Res -> resources.getString(id, *args.map { if (it is UiText) it.resolve(resources) else it }.toTypedArray())

        is Plural -> resources.getQuantityString(id, count, *args.map { if (it is UiText) it.resolve(resources) else it }.toTypedArray())

        is Raw -> text
    }

    /** Plural resource [id] chosen by [count], which is also its only format argument. */
    public class Plural(public val id: Int, public val count: Int) : UiText {
        override fun equals(other: Any?): Boolean = this === other || (other is Plural && id == other.id && count == other.count && args == other.args)

        override fun hashCode(): Int = 31 * (31 * id + count) + args.hashCode()

        override fun resolve(context: Context): String = resolve(context.resources)

        override fun toString(): String = "Plural(id=$id, count=$count, args=$args)"

        /**
         * Lets the shared resolve pass count as the single format argument, so a plural such as
         * "%d items" with count 3 yields "3 items".
         */
        public val args: List<Any> = listOf(count)
    }

    /**
     * String resource [id] formatted with [args].
     */
    public class Res(public val id: Int, vararg values: Any?) : UiText {
        /**
         * Passes an empty vararg, so args is an empty list.
         */
        public constructor(id: Int) : this(id, *emptyArray<Any?>())

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Res) return false

            if (id != other.id) return false
            if (args != other.args) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + args.hashCode()
            return result
        }

        override fun resolve(context: Context): String = resolve(context.resources)

        override fun toString(): String = "Res(id=$id, args=$args)"

        /**
         * Copied into a List so that equals and hashCode compare contents, since an array would
         * compare by identity; null entries are kept.
         */
        public val args: List<Any?> = values.toList()
    }

    /**
     * Literal text that resolve returns unchanged, without reading resources.
     */
    public class Raw(public val text: String) : UiText {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Raw) return false

            if (text != other.text) return false

            return true
        }

        override fun hashCode(): Int {
            return text.hashCode()
        }

        override fun resolve(context: Context): String = resolve(context.resources)

        override fun toString(): String = "Raw(text=$text)"
    }
}
