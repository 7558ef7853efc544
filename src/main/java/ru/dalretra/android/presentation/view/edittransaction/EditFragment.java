/*
 * Base editor fragment that reads its table class, edit model class and state class from the type
 * arguments of its concrete subclass, then builds or reuses the edit model and working object
 * through the app-wide object store. onCreated drops stale state, fills in the model's object and
 * context, and exposes the object in the object field. The menu offers save and delete; delete
 * stays hidden until the object has been saved and is updated both in onCreated and in
 * inflateMenu, whichever runs later.
 */
package ru.dalretra.android.presentation.view.edittransaction;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.tableobjects.ObjectTable;

import unnamed.BaseFragment;
import unnamed.DelayedTask;
import unnamed.EditModel;
import unnamed.ObjectStore;
import unnamed.SaveCallback;

public abstract class EditFragment<T extends ObjectTable, E extends EditModel, S> extends BaseFragment {
    public EditModel editModel;
    public MenuItem deleteItem;
    public ObjectTable object;

    @Override
    public final void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);

        // getGenericSuperclass is a ParameterizedType only when the concrete class directly
        // extends EditFragment with type arguments; otherwise the next cast throws
        // ClassCastException.
        final Type type = getClass().getGenericSuperclass();
        final ParameterizedType parametrizedType = (ParameterizedType) type;
        final Class<T> tableClass = (Class<T>) parametrizedType.getActualTypeArguments()[0];
        final Class<E> editModelClass = (Class<E>) parametrizedType.getActualTypeArguments()[1];
        final Class<S> stateClass = (Class<S>) parametrizedType.getActualTypeArguments()[2];
        final ObjectStore storage = DalreTra.getObjectStore();
        // drop any state left in the store by a previous screen
        synchronized (storage.objects) {
            // Class.cast of null returns null, so an empty slot passes, while an entry of the
            // wrong type throws ClassCastException.
            stateClass.cast(storage.objects.remove(stateClass));
        }
        // The labelled block lets any failure below log and skip the rest, leaving object null on
        // a first run and the delete item hidden.
        setup:
        {
            editModel = (E) DalreTra.getObjectStore().get(editModelClass);
            if (editModel == null) {
                try {
                    editModel = editModelClass.newInstance();
                } catch (Exception e) {
                    DalreTra.logException(e);
                    break setup;
                }
                DalreTra.getObjectStore().put(editModel);
            }
            if (editModel.object == null) {
                try {
                    // createTable is the subclass hook; when it returns null the table class's
                    // no-argument constructor is used.
                    editModel.object = createTable();
                    if (editModel.object == null) editModel.object = tableClass.newInstance();
                } catch (Exception e) {
                    DalreTra.logException(e);
                    break setup;
                }
            }
            if (editModel.context == null) {
                // Reuses the object's own context when it has one; otherwise a new context is
                // created and attached to the object so both share it.
                editModel.context = editModel.object.context;
                if (editModel.context == null) {
                    editModel.context = new ObjectTable.Context();
                    editModel.object.setContext(editModel.context);
                }
            }
            object = editModel.object;
            object.getClass();
            if (editModel != null) editModel.object = object;
        }
        if (deleteItem != null) {
            // Shown only for a saved object; a new, unsaved object hides delete.
            deleteItem.setVisible(object != null && !object.isNew());
        }
    }

    public ObjectTable createTable() {
        return null;
    }

    @Override
    public final void onViewDestroyed() {
        rootView = null;
        deleteItem = null;
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Inflates only into an empty menu, so repeated calls do not add the save and delete items
        // twice.
        if (menu.size() == 0) {
            inflater.inflate(R.menu.delete, menu);
            inflater.inflate(R.menu.save, menu);
        }
        deleteItem = menu.findItem(R.id.delete_item);
        menu.findItem(R.id.save_item);
        if (deleteItem != null) {
            deleteItem.setVisible(object != null && !object.isNew());
        }
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.save_item) {
            save();
        } else if (i == R.id.delete_item) {
            delete();
        } else return false;
        return true;
    }

    public void save() {
        SaveCallback callback = new SaveCallback(this);
        // Saving runs asynchronously, and the SaveCallback is handed this fragment.
        object.saveAsync(callback);
    }

    public void delete() {
        new DelayedTask(this, 12).run();
    }

    public static class ValidationException extends ObjectTable.ValidationException {
        public View view;
        public String message;

        @Override
        public final String getMessage() {
            // Falls back to the inherited message when none was set.
            return message == null ? super.getMessage() : message;
        }
    }
}
