package example.com.exchanger.Custom.PullDownView;

import android.view.View;
import android.widget.AdapterView;

/**
 * Интерфейс для получения событий перемещения, свайпа и нажатий SwipeListView.
 */
public interface SwipeListViewListener {

    /**
     * Событие смещения списка при свайпе вниз.
     * @param delta - смещение от начального положения.
     */
    void pullDownListViewOnMove(float delta);

    /**
     * Событие происходит тогда, когда пользователь отпускает экран после свайпа вниз.
     */
    void pullDownListViewOnRelease();

    /**
     * Событие перетаскивания элемента списка.
     */
    void drag(int from, int to);

    /**
     * Событие помещения перетаскиваемого элемента в список.
     */
    void drop(int from, int to);

    /**
     * Событие удаления элемента.
     */
    void remove(int position);

    /**
     * Нажатие на элемент списка.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);



}
