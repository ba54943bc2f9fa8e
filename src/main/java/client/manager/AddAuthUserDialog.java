/*
 * Add dialog for an authorization user: the panel checks its input and then fills a new user,
 * either refusal yielding null so nothing is sent, and the user the server returns is added to the
 * user box.
 */
package client.manager;

import client.component.OperationComboBox;
import client.manager.component.AuthUserPanel;

import java.awt.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.AuthUserObj;

public class AddAuthUserDialog extends AddDialog<AuthUserObj, AuthUserPanel> {
    @NotNull private final OperationComboBox<AuthUserObj> userComboBox;

    public AddAuthUserDialog(@Nullable Window owner, @NotNull OperationComboBox<AuthUserObj> userComboBox) {
        super(owner, "ADD_AUTH_USER", "AddAuthUserDialog.this.title", new AuthUserPanel());
        this.userComboBox = userComboBox;
    }

    @Override
    @Nullable
    protected AuthUserObj createObject() {
        // the server adds the user to the caller's authority
        AuthUserObj user = new AuthUserObj(0L, "", "", "");
        // save is reached only after check passes; a false from either returns null.
        return panel.check(this) && panel.save(user, this) ? user : null;
    }

    @Override
    protected void added(@NotNull AuthUserObj user) {
        userComboBox.addElement(user, true);
    }
}
