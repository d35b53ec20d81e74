package util.presentation

import util.log.Logger

/**
 * This interface defines the methods that a Presenter class should implement
 * with knowledge of the specific View class they work with.
 *
 * The methods that need acted on the Android or iOS platform due to the
 * View class they work with are declared so that the type of View they
 * work with can be expected and the proper methods implemented.
 */
interface BasePresenter<T : BaseView> {
    /** The view that this presenter is attached to. `null` when a view is not attached. */
    var view: T?

    val logger: Logger

    /**
     * Perform actions when a view has become attached to Presenter.
     */
    fun onAttachView(view: T)

    /**
     * Perform actions when a view is being detached from Presenter.
     */
    fun onDetachView()

    /**
     * Attaches [view] to this Presenter.
     */
    fun attachView(view: T) {
        // The view is assigned before onAttachView runs, so overrides can already read this.view.
        logger.i("attachView")
        this.view = view
        onAttachView(view)
    }

    /**
     * Detaches the attached View from this Presenter.
     */
    fun detachView() {
        // The view is cleared before onDetachView runs, so overrides there see a null view and
        // must not rely on it.
        logger.i("detachView")
        this.view = null
        onDetachView()
    }

    /**
     * Perform actions when Presenter has gained or regained focus.
     */
    fun onFocus() {
        // Default only logs; overrides that add behaviour should keep the log call if they want
        // the same trace.
        logger.i("onFocus")
    }

    /**
     * Perform actions when Presenter has lost focus or temporarily became
     * hidden due to some other object being presented over it (Ex: dialogs).
     */
    fun onFocusLost() {
        logger.i("onFocusLost")
    }
}
