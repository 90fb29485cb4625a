/*
 * Two-level tree of teams and vehicles. A node wraps either a VehcileTeam, with isTeam true, or a
 * Vehcile, never both, and addChild links the child and the parent in both directions.
 */
package com.galravio.adapter;

import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.List;

/**
 * 车队、车辆树节点
 */
public class TreeNode {
	public boolean isTeam;
	/** 车辆最近的定位数据 */
	public Position_Center pc;
	private Vehcile vehcile;
	private VehcileTeam vehcileTeam;
	private TreeNode parent;
	/**
	 * getChildren returns this list itself, so a caller that adds to it changes the tree without
	 * setting the child's parent.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(Vehcile vehcile) {
		this.vehcile = vehcile;
	}

	public TreeNode(VehcileTeam vehcileTeam) {
		this.vehcileTeam = vehcileTeam;
		isTeam = true;
	}

	public Vehcile getVehcile() {
		return vehcile;
	}

	public VehcileTeam getVehcileTeam() {
		return vehcileTeam;
	}

	public TreeNode getParent() {
		return parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	/** 加子节点，子节点的父节点为本节点 */
	public void addChild(TreeNode node) {
		node.parent = this;
		children.add(node);
	}
}
