package org.hs.formlayout;

import java.awt.Component;

/**
 * Cellule contenant un composant d'un rang
 * */
class Cell2 {

	/** Composant a aligner dans le tableau * */
	Component component;

	/**
	 * Le rang de reference pour la gestion des composants mulit-lignes
	 * */
	private Row anchor;

	/**
	 * Cree une cellule pour un composant dans un rang.
	 * 
	 * @param owner
	 *          le rang contenant la cellule
	 * @param comp
	 *          le composant de la cellule
	 * */
	public Cell2(Row owner, Component comp) {
		this.owner = owner;
		component = null;
		anchor = null;
		component = comp;
	}

	final Row owner;

	public void setAnchor(Row row) {
		anchor = row;
	}

	public boolean hasComponent(Component comp) {
		return component == comp;
	}

	/**
	 * Effectue le repositionnement du composant en accord avec le HEIGHT indique,
	 * utilise en interne pour repositionner les composants comme voulu. *
	 * 
	 * @param height
	 *          la taille en pixels de la ligne
	 * @param row
	 *          le rang qui place cette cellule
	 * */
	public void doLayout(int height, Row row) {
		// la position est donnee par le rang d'ancrage
		if (anchor == null || anchor.getIndex() == row.getIndex()) {
			// calcul de la position verticale de l'element
			int y = row.location;
			if (component.getPreferredSize().height <= height)
				y += ((height - component.getPreferredSize().height) * component
						.getAlignmentY());

			component.setLocation(component.getLocation().x, y);
		}

		// la taille est donnee par le dernier rang du composant
		if (anchor != null && anchor.getIndex() == row.getIndex())
			return;

		if (anchor != null) {

			// ajustement du calcul de la taille si multi lignes
			height +=
					(row.location - anchor.getLocation());

		}
		// preference de taille verticale
		if (component.getPreferredSize().height <= height) {
			component.setSize(component.getSize().width,
					component.getPreferredSize().height);
		} else if (component.getMinimumSize().height < height) {
			component.setSize(component.getSize().width, height);
		} else {
			component.setSize(component.getSize().width,
					component.getMinimumSize().height);
		}

	}

	/**
	 * Donne la taille minimum de representation du composant
	 * */
	public int getMinimumSize(Row row) {
		if (anchor != null) {
			if (anchor.getIndex() == row.getIndex()) {
				return 0;
			}
		}

		if (anchor == null) {
			return component.getMinimumSize().height;

		}

		if (anchor.getIndex() != row.getIndex()) {

			// cas d'un composant multi lignes
			int d =
					component.getMinimumSize().height
							- (row.minLocation - anchor.minLocation);
			return d > 0 ? d : 0;
		}

		return component.getMinimumSize().height;
	}

	/**
	 * Donne la taille preferee de representation du composant
	 * */
	public int getPreferredSize(Row row) {
		if (anchor != null) {
			if (anchor.getIndex() == row.getIndex()) {
				return 0;
			}
		}

		if (anchor == null) {
			return component.getPreferredSize().height;
		}
		if (anchor.getIndex() != row.getIndex()) {

			// cas d'un composant multi lignes
			int d =
					component.getPreferredSize().height
							- (row.prefLocation - anchor.prefLocation);
			return d > 0 ? d : 0;
		}

		return component.getPreferredSize().height;
	}
}
