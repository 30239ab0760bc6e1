package maps;

import android.view.View;

/**
 * Sees the map's touch events first; answering true consumes the event.
 */
public interface MapTouchListener extends View.OnTouchListener {
}
