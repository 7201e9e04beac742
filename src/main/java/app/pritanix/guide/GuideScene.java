/*
 * Enumerates the scenes a guide step can play, one constant per gesture or feature. GuideStep
 * compares scenes by identity, so the order of these constants does not affect step equality.
 */
package app.pritanix.guide;

/**
 * The scenes a guide step can play.
 */
public enum GuideScene {
  HOME_ADD,
  TILE_UP,
  TILE_DOWN,
  TILE_HOLD,
  TILE_CARRY,
  HOME_PAGES,
  STREAK,
  WIDGET,
  CHAT_NEW,
  CARD_SWIPE,
  CARD_HOLD,
  LIVE,
  HISTORY_PAGES,
  HISTORY_PLAY,
  HISTORY_EDIT,
  HISTORY_SAVE,
  DRAW_ZOOM,
  FAN_OPEN,
  WHEEL_TURN,
  FAN_ROWS,
  TOOLS_LIST,
  UNDO,
  ERASE,
  SEND,
  COMMENTS,
  WRITE_PLACE,
  WRITE_COLOUR,
  ITEM_MOVE,
  ITEM_RETAKE,
  CAMERA_ROWS,
  FRAME_PLACE,
  FRAME_WHEEL,
  FRAME_BACK,
  CUT_TOOLS,
  CUT_PICK,
  CUT_SHAPE,
  CUT_TWIST,
  PEN_FINGER,
  PEN_BUTTON,
  PEN_SLIDE,
}
