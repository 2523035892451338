/*
 * Shows one selectable row of the env list: a title, a check box and an editable field bound from
 * a DTOEnvItem. While the bound item is selected, every change to the field's text is sent to
 * EnvSelector as the selected env. bindData records the bound item in selectedItem, and the text
 * watcher checks that field before it saves. setSelected ticks the box, enables the field and
 * saves its current text when the row becomes selected.
 */
package app.env.ui;

import selector.EnvSelector;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.list.BaseViewHolder2;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnvItem;

public class EnvItemViewHolder extends BaseViewHolder2<DTOEnvItem> {

    public TextView titleView;
    public CheckBox checkBox;
    public EditText customEdit;
    /**
     * The item bound last; saveCustomText forwards text only while this item is selected, so it
     * must be set before any setText call that fires the watcher.
     */
    public DTOEnvItem selectedItem;

    public EnvItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initItemView() {
        titleView = (TextView) findView(R.id.tv_select_title);
        customEdit = (EditText) findView(R.id.edt_custom);
        checkBox = (CheckBox) findView(R.id.cb_select);
        // Runs after the view lookups, so the watcher is attached only if the field was found.
        addTextWatcher();
    }

    @Override
    public void bindView(View itemView, DTOEnvItem innerData) {
    }

    @Override
    public void bindData(DTOEnvItem innerData) {
        if (!DTOBaseModel.isValidate(innerData)) {
            return;
        }
        if (selectedItem != innerData && TextUtils.equals(innerData.env, "#custom#")) {
            // A recycled holder still shows the text of the row it was bound to before.
            selectedItem = null;
            // selectedItem is cleared before the field is emptied, so the save the watcher
            // triggers is skipped and no empty text is sent for the previous row.
            customEdit.setText("");
        }
        selectedItem = innerData;
        titleView.setText(innerData.envName);
        checkBox.setChecked(innerData.selected);
        // The "#custom#" placeholder leaves the input field untouched when the same item is bound again
        if (!TextUtils.equals(innerData.env, "#custom#")) {
            // Setting the text fires afterTextChanged, so a selected item sends its env to
            // EnvSelector again here.
            customEdit.setText(innerData.env);

            if (!TextUtils.isEmpty(innerData.env)) {
                // Moves the cursor to the end of the text, e.g. to 6 for "online".
                customEdit.setSelection(innerData.env.length());
            }
        }
    }

    public final void addTextWatcher() {
        if (customEdit != null) {
            customEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    saveCustomText(s);
                }
            });
        }
    }

    public final void saveCustomText(Editable s) {
        if (s != null && isSelected(selectedItem)) {
            EnvSelector.getInstance().setSelectedEnv(s.toString());
        }
    }

    @Override
    public boolean isSelected(DTOEnvItem item) {
        return DTOBaseModel.isValidate(item) && item.selected;
    }

    @Override
    public void setSelected(boolean isSelect) {
        if (checkBox != null) {
            checkBox.setChecked(isSelect);
        }
        customEdit.setEnabled(isSelect);

        if (customEdit != null && isSelect) {
            // Sends the field's current text at once, because the user may select the row without
            // typing anything.
            saveCustomText(customEdit.getText());
        }
    }
}
