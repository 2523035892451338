/*
 * Finds the two text views of an item_env_setting row once, in initItemView, and fills them from a
 * DTOEnv in bindData. The row takes no part in selection: isSelected is always false, and
 * setSelected and bindView do nothing.
 */
package app.env.ui;

import android.view.View;
import android.widget.TextView;

import app.ui.list.BaseViewHolder2;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnv;

/**
 * One project row of the env settings list: project name and its current env.
 */
public class EnvSettingsViewHolder extends BaseViewHolder2<DTOEnv> {

    public TextView projectView;
    public TextView envView;

    public EnvSettingsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initItemView() {
        projectView = (TextView) findView(R.id.tv_project_name);
        envView = (TextView) findView(R.id.tv_project_env);
    }

    @Override
    public void bindView(View itemView, DTOEnv innerData) {
    }

    @Override
    public void bindData(DTOEnv innerData) {
        // An entry that DTOBaseModel.isValidate rejects leaves both texts untouched.
        if (!DTOBaseModel.isValidate(innerData)) {
            return;
        }
        projectView.setText(innerData.projectName);
        envView.setText(innerData.env);
    }

    @Override
    public boolean isSelected(DTOEnv item) {
        return false;
    }

    @Override
    public void setSelected(boolean isSelect) {
    }
}
