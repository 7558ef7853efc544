/*
 * Base class for screens that edit a single ObjectTable record. initFragmentData resolves the
 * subclass's three type arguments by reflection and reuses or creates the sticky EditFragmentData
 * shared through the event bus. It makes sure that data holds an object and a context before
 * setObject binds them. The menu items run validation, then a save call or the sendDelete call,
 * the optional callback, and finally finishEditing, which may post the retained holder and closes
 * an EditActivity host with an OK result.
 */
package ru.dalretra.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.support.Lifecycle2;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;

/**
 * Subclasses must extend this class directly with concrete T, E and S, because initFragmentData
 * casts getGenericSuperclass() to ParameterizedType and reads those arguments by position; S must
 * also be an EditFragmentHolder for the finish methods to act when retainedHolder is set.
 */
public abstract class EditFragment<T extends ObjectTable, E extends EditFragment.EditFragmentData, S> extends BaseZenFragment {
    public interface EditFragmentCallback {
        void onSaved(Object object);

        void onDeleted(Object object);
    }

    /**
     * Kept as a sticky event so a recreated fragment with the same data type picks up the same
     * object, context and callback.
     */
    static public abstract class EditFragmentData extends Arguments {
        public ObjectTable objectTable;
        public ObjectTable.Context context;
        public boolean shouldRestore = true;
        public EditFragmentCallback callback;
    }

    static public abstract class EditFragmentHolder {
        public ObjectTable table;
        public int requestCode = 0;
    }

    protected E fragmentData;
    protected S retainedHolder;

    /**
     * Thrown from validate; trySave shows its message as a warning and, if view is set, focuses
     * that view with the keyboard.
     */
    public static class ValidationException extends ObjectTable.ValidationException {
        public String message;
        public View view;

        @Override
        public String getMessage() {
            return message != null ? message : super.getMessage();
        }
    }

    /**
     * The default accepts everything, so trySave goes straight to sendSave.
     */
    protected void validate() throws ValidationException {
        // override in inherited class
    }

    protected ObjectTable.Context objectContext;
    protected T objectTable;
    protected MenuItem saveMenuItem;
    protected MenuItem deleteMenuItem;

    /**
     * Returning null makes initFragmentData create T through its no-argument constructor instead.
     */
    protected ObjectTable createObject() {
        // override in inherited class
        return null;
    }

    /**
     * Delete visibility is refreshed after the object is set, because the menu may have been built
     * while objectTable was still null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragmentData();
        updateDeleteVisibility();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        deleteMenuItem = null;
        saveMenuItem = null;
    }

    @Override
    public void populateMenu(Menu menu, MenuInflater inflater) {
        super.populateMenu(menu, inflater);
        // Inflates only into an empty menu so repeated calls do not duplicate items; the lookups
        // then run either way and may return null.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.delete, menu);
            inflater.inflate(R.menu.save, menu);
        }
        deleteMenuItem = menu.findItem(R.id.delete_item);
        saveMenuItem = menu.findItem(R.id.save_item);
        updateDeleteVisibility();
    }

    /**
     * 0 skips the confirmation dialog and deletes at once.
     */
    protected int getDeleteMessageRes() {
        return 0;
    }

    protected int getSuccessMessageRes() {
        return 0;
    }

    protected void updateDeleteVisibility() {
        if (deleteMenuItem != null) {
            // Shown only for an object that already exists; a new or missing object hides it.
            deleteMenuItem.setVisible(objectTable != null && !objectTable.isNew());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.save_item) {
            trySave();
        } else {
            if (itemId != R.id.delete_item) {
                return super.onOptionsItemSelected(item);
            }
            confirmDelete();
        }
        return true;
    }


    protected void initFragmentData() {
        Class clazz = getClass();
        Type superType = clazz.getGenericSuperclass();
        ParameterizedType type = (ParameterizedType) superType;
        Type[] parameters = type.getActualTypeArguments();
        final Class objectTableType = (Class) parameters[0];
        final Class retainedFragmentDataType = (Class) parameters[1];
        final Class retainedFragmentHolderType = (Class) parameters[2];
        // Clears any holder left as a sticky event by an earlier finishEditing before this screen
        // starts.
        DalreTra.getEventBus().removeStickyEvent(retainedFragmentHolderType);

        fragmentData = (E) DalreTra.getEventBus().getStickyEvent(retainedFragmentDataType);
        // With no shared data yet, a fresh instance is made and posted sticky so later instances
        // reuse it; a failed newInstance is reported and leaves objectTable null.
        if (fragmentData == null) {
            try {
                fragmentData = (E) retainedFragmentDataType.newInstance();
            } catch (Exception e) {
                DalreTra.reportError(e);
                return;
            }
            DalreTra.getEventBus().postSticky(fragmentData);
        }
        if (fragmentData.objectTable == null) {
            try {
                fragmentData.objectTable = createObject();
                if (fragmentData.objectTable == null) {
                    fragmentData.objectTable = (ObjectTable) objectTableType.newInstance();
                }
            } catch (Exception e) {
                DalreTra.reportError(e);
                return;
            }
        }
        // A context taken from the object is reused; otherwise a new one is created and attached
        // so the object and the shared data hold the same context.
        if (fragmentData.context == null) {
            fragmentData.context = fragmentData.objectTable.getContext();
            if (fragmentData.context == null) {
                fragmentData.context = new ObjectTable.Context();
                fragmentData.objectTable.attachContext(fragmentData.context);
            }
        }
        setObject((T) fragmentData.objectTable);
    }

    public void setObject(T t) {
        objectTable = t;
        // Reads the context from the object after assigning it, so a null t fails here; the shared
        // data is updated to keep the sticky event in step.
        objectContext = objectTable.getContext();
        if (fragmentData != null) {
            fragmentData.objectTable = objectTable;
        }
    }

    /**
     * A ValidationException stops the save with a warning; on success the success toast, callback
     * and finishEditing run in that order, and on error the screen stays open with a generic
     * warning.
     */
    protected void trySave() {
        try {
            validate();
        } catch (ValidationException e) {
            ZenUtils.showWarningToast(e.getMessage());
            if (e.view != null) {
                ZenUtils.showKeyboardOnFocus(e.view);
            }
            return;
        }

        sendSave(new QueuedCallback() {
            @Override
            public void onResult(Object... objects) {
                ZenUtils.showToast(getSuccessMessageRes());
                if (fragmentData != null && fragmentData.callback != null) {
                    fragmentData.callback.onSaved(objectTable);
                }
                finishEditing();
            }

            @Override
            public void onError(Throwable e) {
                DalreTra.reportError(e);
                ZenUtils.showWarningRes(R.string.error_common);
            }
        });
    }

    protected void sendSave(QueuedCallback r) {
        objectTable.saveInBackgroundWithCallback(r);
    }

    protected void finishEditing() {
        try {
            // The holder is posted only when a nonzero requestCode was set; a host that is not an
            // EditActivity, or a holder of another type, throws ClassCastException, which is
            // swallowed so nothing finishes.
            if (retainedHolder != null && ((EditFragmentHolder) retainedHolder).requestCode != 0) {
                DalreTra.getEventBus().postSticky(retainedHolder);
            }
            ((EditActivity) getHost()).finishWithResult(Activity.RESULT_OK);
        } catch (ClassCastException ignored) {
        }
    }

    protected void confirmDelete() {
        final int deleteMessageRes = getDeleteMessageRes();
        final Runnable deleteAction = new Runnable() {
            @Override
            public void run() {
                sendDelete(new QueuedCallback() {
                    @Override
                    public void onResult(Object... objects) {
                        if (fragmentData != null && fragmentData.callback != null) {
                            fragmentData.callback.onDeleted(objectTable);
                        }
                        finishEditing();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DalreTra.reportError(e);
                        ZenUtils.showWarningRes(R.string.error_common);
                    }
                });
            }
        };
        if (deleteMessageRes != 0) {
            // The delete runs from the dialog's stop() callback; start() does nothing.
            ZenUtils.showConfirmDialog(0,  deleteMessageRes, new Lifecycle2() {
                @Override
                public void start() { }

                @Override
                public void stop() {
                    deleteAction.run();
                }
            });
        } else {
            deleteAction.run();
        }
    }

    protected void sendDelete(QueuedCallback r) {
        objectTable.saveWithCallback(r);
    }

    /**
     * Same as finishEditing, but closes through finishWithCategory, passing result along with the
     * OK code.
     */
    protected void finishWithResult(String result) {
        try {
            if (retainedHolder != null && ((EditFragmentHolder) retainedHolder).requestCode != 0) {
                DalreTra.getEventBus().postSticky(retainedHolder);
            }
            ((EditActivity) getHost()).finishWithCategory(Activity.RESULT_OK, result);
        } catch (ClassCastException ignored) {
        }
    }
}
