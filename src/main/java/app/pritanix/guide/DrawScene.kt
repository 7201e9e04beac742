package app.pritanix.guide

import androidx.compose.ui.graphics.drawscope.DrawScope

/** Draws [scene] at time [t] (0→1 through its loop) on this canvas, through a [Stage]. */
fun DrawScope.drawScene(scene: GuideScene, t: Float) {
    val st = Stage(this, t)
    when (scene) {
        GuideScene.HOME_ADD -> homeAdd(st)
        GuideScene.TILE_UP -> tileUp(st)
        GuideScene.TILE_DOWN -> tileDown(st)
        GuideScene.TILE_HOLD -> tileHold(st)
        GuideScene.TILE_CARRY -> tileCarry(st)
        GuideScene.HOME_PAGES -> homePages(st)
        GuideScene.STREAK -> streak(st)
        GuideScene.WIDGET -> widget(st)
        GuideScene.CHAT_NEW -> chatNew(st)
        GuideScene.CARD_SWIPE -> cardSwipe(st)
        GuideScene.CARD_HOLD -> cardHold(st)
        GuideScene.LIVE -> live(st)
        GuideScene.HISTORY_PAGES -> historyPages(st)
        GuideScene.HISTORY_PLAY -> historyPlay(st)
        GuideScene.HISTORY_EDIT -> historyEdit(st)
        GuideScene.HISTORY_SAVE -> historySave(st)
        GuideScene.DRAW_ZOOM -> drawZoom(st)
        GuideScene.WHEEL_TURN -> wheelTurn(st)
        GuideScene.FAN_ROWS -> fanRows(st)
        // The tree holds no drawing for the other scenes; their card shows the empty stage.
        else -> Unit
    }
}
