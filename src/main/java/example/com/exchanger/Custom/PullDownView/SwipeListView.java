package example.com.exchanger.Custom.PullDownView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import example.com.exchanger.R;
import example.com.exchanger.Utils.Utils;

/**
 * Класс с настроеным ListView с возможностью DragAndDrop редактирования,
 * также расширенный фунционалом свайпа вниз (pull down) и свайпа элемента влево для удаления.
 */
public class SwipeListView extends DragSortListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {
    private final int TOUCH_STATE_REST = 0;
    private final int TOUCH_STATE_SCROLLING_X = 1;
    private final int TOUCH_STATE_SCROLLING_Y = 2;

    /**
     * Durations are in milliseconds. The escape animation never exceeds the maximum.
     */
    private static int DEFAULT_ESCAPE_ANIMATION_DURATION = 100;
    private static int MAX_ESCAPE_ANIMATION_DURATION = 350;
    private int touchSlop;
    private float lastMotionX;
    private float lastMotionY;
    private float lastMotionRawX;
    private float lastMotionRawY;
    /**
     * A sentinel far outside any screen coordinate marks an unset vertical start.
     */
    private int INVALID_POSITION_Y = -9999990;
    private VelocityTracker velocity;
    private ViewGroup dragItemView;
    private int viewIndex;
    private final int MOVE_TO_LEFT = -1;
    private final int MOVE_TO_CENTER = 0;
    private ImageView mTrashImageView;
    private SwipeListViewListener mSwipeListViewListener;
    private DragSortController controller;
    private boolean pulledDown = false;
    private boolean allowToPullDown = false;
    private boolean allowDragSortListView = false;
    /**
     * Milliseconds for the return-to-zero animation after a pull-down.
     */
    public int animationDuration = 0;
    private int touchState = TOUCH_STATE_REST;
    /**
     * Переменная, которая говорит о том, что клик по элементу списка нужно игнорировать.
     */
    private boolean cancelItemClickListener = false;
    /**
     * Переменная, которая запрещает взаимодействовать со списком.
     */
    private boolean cancelUserInteraction = false;


    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Метод инициализации состояния области свайпа вниз и общей настройки самого списка.
     */
    private void init(Context context) {
        setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray_color)));
        setDividerHeight(2);
        setSelector(ContextCompat.getDrawable(context, R.color.transparent_color));
        setOverScrollMode(SwipeListView.OVER_SCROLL_NEVER);
        // Инициализируем контроллер под управлением списка
        DragSortController dragSortController = getDragSortController();
        // Устанавливаем контроллер как менеджер плавающего (перемещаемого) элемента
        this.setFloatViewManager(dragSortController);
        // Касания обрабатывает контроллер
        this.setOnTouchListener(dragSortController);
        // Включаем возможность перемещения
        this.setDragEnabled(true);
        // Устанавливаем прослушку на нажатие на элемент списка
        this.setOnItemClickListener(this);
        // Устанавливаем listener перемещения и передаём событие пользовательскому слушателю.
        this.setDragListener(new DragListener() {
            @Override
            public void drag(int from, int to) {
                // The listener is optional and is null-checked before every call.
                if (mSwipeListViewListener != null)
                    mSwipeListViewListener.drag(from, to);
                // From here on, dispatchTouchEvent passes events straight to DragSortListView.
                allowDragSortListView = true;
            }
        });
        // Устанавливаем слушатель окончательного помещения элемента в список
        this.setDropListener(new DropListener() {
            @Override
            public void drop(int from, int to) {
                if (mSwipeListViewListener != null)
                    mSwipeListViewListener.drop(from, to);
                // Разрешаем простой свайп.
                allowDragSortListView = false;
            }
        });
        // Устанавливаем слушатель удаления элемента
        this.setRemoveListener(new RemoveListener() {
            @Override
            public void remove(int position) {
                if (mSwipeListViewListener != null) {
                    mSwipeListViewListener.remove(position);
                    // После удаления переустанавливаем обработчик касаний в зависимости от адаптера
                    reloadOnTouchListener(getAdapter());
                }
            }
        });
        // Порог смещения, после которого движение считается свайпом
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // This paging slop drives direction detection in checkInMoving. Click blocking uses the
        // scaled touch slop instead.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
        // Для получения скорости свайпа в ACTION_UP
        velocity = VelocityTracker.obtain();
        this.setOnScrollListener(this);
        // Обработчик касаний для пустого списка.
        this.setOnTouchListener(this);
    }

    /**
     * Метод при необходимости создаёт контроллер перемещения и возвращает его.
     */
    public DragSortController getDragSortController() {
        // Created once and reused. Removal through the controller is off because rows are removed
        // by the swipe.
        if (controller == null) {
            DragSortController dragSortController = new DragSortController(this);
            dragSortController.setRemoveEnabled(false);
            dragSortController.setSortEnabled(true);
            dragSortController.setDragInitMode(DragSortController.ON_LONG_PRESS);
            controller = dragSortController;
        }
        return controller;
    }

    /**
     * Устанавливает обработчик касаний: контроллер перемещения для непустого адаптера, иначе сам список.
     */
    private void reloadOnTouchListener(ListAdapter adapter) {
        // The controller is used only for a non-empty adapter. An empty or null adapter gets this
        // view's own handler.
        if (adapter != null && !adapter.isEmpty()) {
            DragSortController dragSortController = getDragSortController();
            this.setOnTouchListener(dragSortController);
        } else {
            this.setOnTouchListener(this);
        }
    }

    /**
     * Установка адаптера с переустановкой обработчика касаний.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Emptiness is checked only here and after a removal. Items added later through the same
        // adapter do not switch the handler.
        reloadOnTouchListener(adapter);
        super.setAdapter(adapter);
    }

    /**
     * Установка слушателя событий списка.
     */
    public void setSwipeListViewListener(SwipeListViewListener mSwipeListViewListener) {
        this.mSwipeListViewListener = mSwipeListViewListener;
    }

    public boolean isCancelUserInteraction() {
        return cancelUserInteraction;
    }

    public void setCancelUserInteraction(boolean cancelUserInteraction) {
        this.cancelUserInteraction = cancelUserInteraction;
    }

    /**
     * Возвращает иконку корзины для использования в анимации, при первом вызове добавляя её в родителя.
     */
    public ImageView getTrashImageView() {
        if (mTrashImageView == null) {
            Context context = getContext();
            mTrashImageView = new ImageView(context);
            mTrashImageView.setId(R.id.swipe_view_trash_image_view_id);
            Bitmap bImage = BitmapFactory.decodeResource(getResources(), R.drawable.trash_icon);
            RelativeLayout.LayoutParams trashImageViewParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            mTrashImageView.setImageBitmap(bImage);
            ((ViewGroup) this.getParent()).addView(mTrashImageView, trashImageViewParams);
            // Hidden until a row is swiped left. moveViewWithAnimation hides it again when its
            // animation ends.
            mTrashImageView.setVisibility(GONE);
            mTrashImageView.setAdjustViewBounds(false);
        }

        return mTrashImageView;
    }

    /**
     * Обработка касаний списка, не заполненного адаптером: свайп вниз пустого списка.
     * Возвращает true только если взаимодействие запрещено.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Если взаимодействие запрещено, то сразу поглощаем событие.
        if (!cancelUserInteraction) {
            // Выполняем, если адаптера нет или список пустой
            if (getAdapter() == null ||
                    getAdapter().getCount() == 0) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    lastMotionRawX = ev.getRawX();
                    lastMotionRawY = ev.getRawY();
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Смещаемся вниз то оно положительно, если вверх, то отрицательное значение.
                    float absoluteDifference = (ev.getRawY() - lastMotionRawY);
                    // A positive difference means the finger moved down.
                    setPulledDown(absoluteDifference > 0);
                    // Само смещение.
                    this.setTranslationY(absoluteDifference);

                    if (mSwipeListViewListener != null)
                        mSwipeListViewListener.pullDownListViewOnMove(absoluteDifference);
                } else if (ev.getAction() == MotionEvent.ACTION_UP ||
                        ev.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Устанавливаем плавное возвращение смещения.
                    ObjectAnimator mover = ObjectAnimator.ofFloat(this, "translationY", this.getTranslationY(), 0);
                    // With the default duration of 0, the list snaps straight back.
                    mover.setDuration(animationDuration);
                    mover.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The list is re-enabled only after it has returned to 0.
                            SwipeListView.this.setEnabled(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mover.start();
                    // Вызываем обновление состояния.
                    if (mSwipeListViewListener != null)
                        mSwipeListViewListener.pullDownListViewOnRelease();
                }
            }
            // Returning false lets the list process the event as well.
            return false;
        }
        return true;
    }

    /**
     * Переопределённая раздача событий касания: свайп элемента влево для удаления
     * и свайп списка вниз с уведомлением SwipeListViewListener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Если взаимодействие запрещено, то поглощаем событие
        if (cancelUserInteraction) {
            // Consuming the event here means neither the list nor its rows ever receive it.
            return true;
        } else if (getAdapter() == null || getAdapter().getCount() == 0) {
            // With no items, the base dispatch passes the event to the view's touch listener,
            // which is onTouch in that case.
            return super.dispatchTouchEvent(ev);
        } else {
            // Если идёт перетаскивание, то обработку делает DragSortListView
            if (allowDragSortListView) {
                // Set by the drag callback and cleared on drop or release. While it is set, every
                // event bypasses the swipe and pull-down logic.
                return super.dispatchTouchEvent(ev);
            } else {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    lastMotionRawX = ev.getRawX();
                    lastMotionRawY = ev.getRawY();
                    lastMotionX = ev.getX();
                    lastMotionY = ev.getY();
                    // Очищаем трекер скорости для нового касания
                    if (velocity != null) velocity.clear();
                    // Сброс переменной, говорящей что нужно блокировать onItemClick.
                    cancelItemClickListener = false;
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    float offset = ev.getRawX() - lastMotionRawX;
                    // The sentinel is set by onOverScrolled. The first move after an overscroll
                    // takes its Y as the new start, so the pull-down offset is measured from where
                    // the overscroll began.
                    if (lastMotionRawY == INVALID_POSITION_Y)
                        lastMotionRawY = ev.getRawY();
                    float offsetVertical = ev.getRawY() - lastMotionRawY;
                    double hypot = Math.hypot(offset, offsetVertical);
                    // Once set to true, the click block stays until the next ACTION_DOWN, even if
                    // the finger returns within the slop.
                    if (hypot < Utils.viewConfiguration.getScaledTouchSlop() && !cancelItemClickListener) {
                        cancelItemClickListener = false;
                    } else {
                        // Блокируем onItemClick, так как идёт перемещение.
                        cancelItemClickListener = true;
                    }
                    // Элемент уже сдвигается
                    if (dragItemView != null) {
                        // Velocity is fed only while a row is being swiped. It is cleared on each
                        // ACTION_DOWN.
                        velocity.addMovement(ev);
                        dragItemView.setPressed(false);
                        if (offset < 0) {
                            dragItemView.setTranslationX(offset);
                            if (mTrashImageView != null) {
                                Bitmap bitmap = ((BitmapDrawable) mTrashImageView.getDrawable()).getBitmap();
                                // Rotation starts only past twice the icon width. With a 48 px
                                // icon and offset -120, the rotation is 96 - 120 = -24 degrees.
                                if (offset < -2 * bitmap.getWidth())
                                    mTrashImageView.setRotation(2 * bitmap.getWidth() + offset);
                                else
                                    mTrashImageView.setRotation(0);
                                mTrashImageView.setTranslationX(offset);
                            }
                            // Returning without calling super means neither the list nor the
                            // drag-sort logic sees moves while a row is being swiped.
                            return true;
                        }
                        // Moves to the right are consumed as well, so the row stays where it is.
                        return true;
                    }

                    float x = ev.getX();
                    float y = ev.getY();
                    // Определяем направление движения.
                    checkInMoving(x, y);

                    // Если был оверскролл, то обрабатываем движение как свайп вниз
                    if (allowToPullDown) {
                        touchState = TOUCH_STATE_SCROLLING_Y;
                    }
                    // Движение по X: начинаем сдвигать элемент под пальцем и показываем корзину.
                    if (touchState == TOUCH_STATE_SCROLLING_X) {
                        if (!allowToPullDown) {
                            int viewAdapterIndex = pointToPosition((int) x, (int) y);
                            int viewItemIndex = getFirstVisiblePosition();
                            // pointToPosition gives an adapter position and getChildAt expects a
                            // child index, so the first visible position is subtracted. A point
                            // outside any row gives a negative index, and getChildAt then returns
                            // null.
                            viewIndex = viewAdapterIndex - viewItemIndex;
                            View v = getChildAt(viewIndex);

                            if (v != null) {
                                v.setPressed(false);
                                if (offset < 0) {
                                    // A swipe only begins with a leftward offset. Otherwise
                                    // dragItemView stays null and the check repeats on the next
                                    // move.
                                    dragItemView = (ViewGroup) v;
                                    ImageView trashImageView = getTrashImageView();
                                    Bitmap bitmap = ((BitmapDrawable) trashImageView.getDrawable()).getBitmap();
                                    trashImageView.setVisibility(VISIBLE);
                                    trashImageView.setBackgroundColor(0xFF0000);
                                    FrameLayout.LayoutParams layoutParams =
                                            (FrameLayout.LayoutParams) trashImageView.getLayoutParams();
                                    // Centres the icon on the row. With row height 120, row top
                                    // 300 and icon height 48: (120 - 48) / 2 + 300 = 336.
                                    layoutParams.setMargins(0, Math.round((dragItemView.getHeight() - bitmap.getHeight()) / 2.0f + dragItemView.getTop()), 0, 0);
                                    layoutParams.width = (dragItemView.getWidth() + bitmap.getWidth()) * 2;
                                    trashImageView.setLayoutParams(layoutParams);
                                    // Отключаем Drag&Drop на время свайпа элемента
                                    setDragEnabled(false);
                                }
                            }
                        }
                        return true;
                    } else if (touchState == TOUCH_STATE_SCROLLING_Y && allowToPullDown) {
                        View c = getChildAt(0);
                        // This estimate assumes every row has the first child's height. It is 0
                        // only when the first visible position is 0 and that child's top is 0, so
                        // the list is translated only at its very top.
                        int scrolly = -c.getTop() + getFirstVisiblePosition() * c.getHeight();
                        setPulledDown(offsetVertical > 0);
                        // Если список в начале и тянем вниз, то смещаем весь список
                        if (scrolly == 0 && pulledDown) {
                            this.setTranslationY(offsetVertical);
                            if (mSwipeListViewListener != null)
                                mSwipeListViewListener.pullDownListViewOnMove(offsetVertical);
                        }
                        return true;
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP ||
                        ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Устанавливаем плавное возвращение смещения.
                    ObjectAnimator mover = ObjectAnimator.ofFloat(this, "translationY", this.getTranslationY(), 0);
                    mover.setDuration(animationDuration);
                    mover.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            SwipeListView.this.setEnabled(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mover.start();
                    // Вызываем обновление состояния.
                    if (mSwipeListViewListener != null)
                        mSwipeListViewListener.pullDownListViewOnRelease();
                    if (dragItemView != null) {
                        // Velocity is computed in pixels per 2000 ms, so the 2000 threshold below
                        // means 1000 pixels per second.
                        velocity.computeCurrentVelocity(2000);
                        float x_velocity = velocity.getXVelocity();
                        int duration = MAX_ESCAPE_ANIMATION_DURATION;
                        // Zero velocity would divide by zero, so a still finger gets the fixed 100
                        // ms instead.
                        if (x_velocity != 0) {
                            // Example: width 1000, translationX -200, velocity -6000 gives 1200 *
                            // 2000 / 6000 = 400 ms, which is capped to 350.
                            duration = Math.min(duration, (int) (Math.abs((dragItemView.getMeasuredWidth() -
                                    dragItemView.getTranslationX())) * 2000.0f / Math.abs(x_velocity)));
                        } else {
                            duration = DEFAULT_ESCAPE_ANIMATION_DURATION;
                        }
                        // Если скорость достаточная или
                        // сдвиг больше половины ширины, то уводим элемент полностью
                        // Иначе обратно
                        if (x_velocity < -2000 || Math.abs(dragItemView.getTranslationX()) > (dragItemView.getMeasuredWidth() / 2.0f)) {
                            moveViewWithAnimation(dragItemView, viewIndex, MOVE_TO_LEFT, duration);
                        } else {
                            moveViewWithAnimation(dragItemView, viewIndex, MOVE_TO_CENTER, duration);
                        }
                        // Cleared so the next gesture starts without a swiped row. The running
                        // animation keeps its own reference to the row.
                        dragItemView = null;
                    }
                    // Включаем обратно Drag&Drop и сбрасываем состояние
                    setDragEnabled(true);
                    allowToPullDown = false;
                    allowDragSortListView = false;
                    touchState = TOUCH_STATE_REST;
                }

                // ACTION_DOWN, ACTION_UP and unconsumed moves still reach DragSortListView, so
                // clicks and sorting keep working.
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Слушатель вертикальной прокрутки списка
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any scroll clears the pull-down flag.
        setPulledDown(false);
    }

    public void setPulledDown(boolean pulledDown) {
        this.pulledDown = pulledDown;
    }

    /**
     * При оверскролле разрешаем свайп вниз и сбрасываем начальную вертикальную точку касания.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // An overscroll allows pull-down for the current gesture until release.
        allowToPullDown = true;
        lastMotionRawY = INVALID_POSITION_Y;
        // Блокируем клик по элементу
        cancelItemClickListener = true;
    }

    /**
     * Определение направления движения касания по порогу touchSlop.
     */
    private void checkInMoving(float x, float y) {
        final int xDiff = (int) Math.abs(x - lastMotionX);
        int yDiff = (int) Math.abs(y - lastMotionY);

        if (xDiff > touchSlop) {
            // Перешли в состояние обработки движения по X
            touchState = TOUCH_STATE_SCROLLING_X;
            // The reference point moves only when a threshold is crossed.
            lastMotionX = x;
            lastMotionY = y;
        }

        // Y is checked after X, so if both pass the slop in one move, vertical wins.
        if (yDiff > touchSlop) {
            // Перешли в состояние обработки движения по Y
            touchState = TOUCH_STATE_SCROLLING_Y;
            lastMotionX = x;
            lastMotionY = y;
        }
    }

    /**
     * Анимирует элемент влево (с последующим удалением) или обратно в центр.
     */
    private void moveViewWithAnimation(final View view, final int atIndex, final int state, int duration) {
        float destination = 0;
        if (state == MOVE_TO_LEFT) {
            // With width 1000 and translationX -200, the destination is -1200.
            destination = -(view.getMeasuredWidth() - view.getTranslationX());
        } else {
            destination = 0;
        }

        // Все анимации применяем одновременно
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        ObjectAnimator mover = ObjectAnimator.ofFloat(view,
                "translationX", view.getTranslationX(), destination);
        if (mTrashImageView != null) {
            ObjectAnimator rotationImageAnimator = ObjectAnimator.ofFloat(mTrashImageView, "rotation", mTrashImageView.getRotation(), destination);
            ObjectAnimator imageMoverAnimator = ObjectAnimator.ofFloat(mTrashImageView, "translationX", view.getTranslationX(), destination);
            set.playTogether(rotationImageAnimator, mover, imageMoverAnimator);
        } else {
            set.playTogether(mover);
        }
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Translation is reset before removeItem so the row view, which the list may
                // reuse, does not keep the offset. atIndex is a child index, and removeItem
                // takes an adapter position.
                if (state == MOVE_TO_LEFT) {
                    view.setTranslationX(0);
                    SwipeListView.this.removeItem(getFirstVisiblePosition() + atIndex);
                }
                // Прячем корзину
                if (mTrashImageView != null)
                    mTrashImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Нажатие на элемент списка, передаётся SwipeListViewListener, если клик не заблокирован.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped after movement beyond the slop or after an overscroll within the same
        // gesture.
        if (mSwipeListViewListener != null && !cancelItemClickListener)
            mSwipeListViewListener.onItemClick(parent, view, position, id);
    }
}
