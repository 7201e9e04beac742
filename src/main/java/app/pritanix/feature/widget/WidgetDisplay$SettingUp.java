/*
 * Represents the widget display state tied to a conversation id, and compares, hashes and prints
 * by that string alone.
 */
package app.pritanix.feature.widget;

import androidx.camera.camera2.pipe.CameraId$$ExternalSyntheticOutline0;

public final class WidgetDisplay$SettingUp implements WidgetDisplay {
    public final String conversationId;

    public WidgetDisplay$SettingUp(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WidgetDisplay$SettingUp) {
                WidgetDisplay$SettingUp other = (WidgetDisplay$SettingUp) o;
                // Two instances with equal ids are equal. A null id throws NullPointerException
                // here and in hashCode.
                if (conversationId.equals(other.conversationId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This matches equals, which compares only conversationId.
        return conversationId.hashCode();
    }

    @Override
    public final String toString() {
        return CameraId$$ExternalSyntheticOutline0.m("SettingUp(conversationId=", conversationId, ")");
    }
}
