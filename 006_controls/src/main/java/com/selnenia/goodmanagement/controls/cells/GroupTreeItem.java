/*
 * A check tree item for TerminalViewModel data whose cells are always GroupTreeCellFactory
 * instances built for the tree role given at construction.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import io.github.palexdev.materialfx.controls.MFXCheckTreeItem;

public class GroupTreeItem extends MFXCheckTreeItem<TerminalViewModel> {

    public GroupTreeItem(TerminalViewModel data, TreeItemType type) {
        super(data);
        // The factory ignores its argument. It uses this item and the type captured here.
        setCellFactory(treeItem -> new GroupTreeCellFactory(this, type));
    }

    public enum TreeItemType {
        Root,
        Organization,
        Terminal
    }
}
