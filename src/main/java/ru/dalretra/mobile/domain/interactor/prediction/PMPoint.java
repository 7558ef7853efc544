/*
 * Immutable pair of row and column integers with value equality, so two points with equal
 * coordinates are interchangeable as map keys or set members.
 */
package ru.dalretra.mobile.domain.interactor.prediction;

public final class PMPoint {
    private final int row;
    private final int column;

    public PMPoint(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof PMPoint)) {
            return false;
        } else if (this.row != ((PMPoint) that).row) {
            return false;
        } else {
            return this.column == ((PMPoint) that).column;
        }
    }

    @Override
    public int hashCode() {
        // Computes row times 31 plus column, so row 2 and column 3 give 65; int overflow simply
        // wraps for large values.
        return this.row * 31 + this.column;
    }

    @Override
    public String toString() {
        return "PMPoint(row=" + this.row + ", column=" + this.column + ")";
    }
}
