/*
 * Lazily created singleton Editable.Factory. When the framework's DynamicLayout change watcher
 * class can be loaded, it builds editables through SpannableBuilder with that class; otherwise it
 * falls back to the default factory.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

public final class EditableFactoryHolder extends Editable.Factory {
    public static volatile Editable.Factory instance;
    public static final Object LOCK = new Object();

    public static Class<?> changeWatcherClass;

    @SuppressLint("PrivateApi")
    public EditableFactoryHolder() {
        try {
            // Loaded with initialize set to false, so the class is looked up but not initialized.
            // Any failure leaves the static field null, and newEditable then uses the default
            // factory.
            changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EditableFactoryHolder.class.getClassLoader());
        } catch (Throwable ignored) {
            // 类加载失败时忽略
        }
    }

    public static Editable.Factory getInstance() {
        if (instance == null) {
            synchronized(LOCK) {
                if (instance == null) {
                    instance = new EditableFactoryHolder();
                }
            }
        }

        return instance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        if (changeWatcherClass != null) {
            return SpannableBuilder.create(changeWatcherClass, source);
        }
        return super.newEditable(source);
    }
}
