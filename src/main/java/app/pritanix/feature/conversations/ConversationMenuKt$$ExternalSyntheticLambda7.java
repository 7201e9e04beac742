/*
 * Binds one ConversationMenuRow to a one-argument handler as a no-argument callback. Invoking it
 * passes the stored row to the handler and returns Unit.
 */
package app.pritanix.feature.conversations;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Passes a conversation menu row to its handler. */
public final class ConversationMenuKt$$ExternalSyntheticLambda7 implements Function0 {
    public final byte classId;
    public final ConversationMenuRow row;
    public final Function1 function;

    /**
     * The byte tag comes last among the arguments, after the handler and the row, although it is
     * the first field.
     */
    public ConversationMenuKt$$ExternalSyntheticLambda7(Function1 function, ConversationMenuRow row, byte b) {
        this.classId = b;
        this.function = function;
        this.row = row;
    }

    @Override
    public final Object invoke() {
        byte b = this.classId;
        Unit unit = Unit.INSTANCE;
        ConversationMenuRow conversationMenuRow = this.row;
        Function1 function1 = this.function;
        // Every case, including default, makes the same call. Any classId value, including values
        // outside 0 to 4, passes the row to the handler.
        switch (b) {
            case 0:
                function1.invoke(conversationMenuRow);
                return unit;
            case 1:
                function1.invoke(conversationMenuRow);
                return unit;
            case 2:
                function1.invoke(conversationMenuRow);
                return unit;
            case 3:
                function1.invoke(conversationMenuRow);
                return unit;
            case 4:
                function1.invoke(conversationMenuRow);
                return unit;
            default:
                function1.invoke(conversationMenuRow);
                return unit;
        }
    }
}
