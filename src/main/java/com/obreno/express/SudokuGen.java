/*
 * Builds a 9x9 grid by random trial: every row after the first is a fresh shuffle of 1 to 9, kept
 * only when no column repeats a digit. sudoGen drives the loop, checker writes and tests each
 * candidate row, and checkPath tests two boxes after each of the first two three-row bands,
 * sending generation back two rows on a repeat.
 */
package com.obreno.express;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SudokuGen {

	/**
	 * Writes the candidate into the grid before testing, so a rejected row stays there until
	 * overwritten; rows below row are never examined.
	 */
	public static boolean checker(int[][] grid, int row, ArrayList<Integer> candidate){
		boolean notRepeat = true;
		ArrayList<Integer> colTester = new ArrayList<Integer>();
		Set<Integer> colSet = new HashSet<Integer>();

		for (int k = 0; k < 9; k++) {
			grid[row][k] = candidate.get(k);
		}
		
		for (int l = 0; l < 9; l++) {
			for (int m = 0; m <= row; m++) {
				colTester.add(m, grid[m][l]);
			}
			colSet = new HashSet<Integer>(colTester);
			// A repeat shrinks the set: column values 4,7,4 give a set of size 2 against a list of
			// 3.
			if (colSet.size() < colTester.size()) {
				notRepeat = false;
				return notRepeat;
			}
			colTester.clear();
			colSet.clear();
		}
		return notRepeat;
	}

	/**
	 * Returns true for every row except 3 and 6; for those, it checks the boxes at columns 0-2 and
	 * 3-5 of the band just completed.
	 */
	public static boolean checkPath(int[][] grid, int row) {
		boolean noR = true;
		ArrayList<Integer> temp = new ArrayList<Integer>();
		Set<Integer> setTemp = new HashSet<Integer>();

		if (row == 3) {
			for (int a = 0; a < row; a++) {
				for (int b = 0; b < 3; b++) {
					temp.add(b, grid[a][b]);
				}
			}
			setTemp = new HashSet<Integer>(temp);
			if (temp.size() > setTemp.size()) {
				noR = false;
			} else {
				temp.clear();
				setTemp.clear();
				for (int c = 0; c < row; c++) {
					for (int d = 3; d < 6; d++) {
						temp.add(grid[c][d]);
					}
				}
				setTemp = new HashSet<Integer>(temp);
				if (temp.size() > setTemp.size()) {
					noR = false;
				}
			}
		}
		if (row == 6) {
			for (int a = 3; a < row; a++) {
				for (int b = 0; b < 3; b++) {
					temp.add(b, grid[a][b]);
				}
			}
			setTemp = new HashSet<Integer>(temp);
			if (temp.size() > setTemp.size()) {
				noR = false;
				return noR;
			} else {

				temp.clear();
				setTemp.clear();
				for (int c = 3; c < row; c++) {
					for (int d = 3; d < 6; d++) {
						temp.add(grid[c][d]);				
					}
				}
				setTemp = new HashSet<Integer>(temp);
				if (temp.size() > setTemp.size()) {
					noR = false;
					return noR;
				}
			}
		}
		return noR;
	}

	public static int[][] sudoGen() {

		// grid dimensions
		int row = 9;
		int col = 9;

		ArrayList<Integer> counter = new ArrayList<Integer>();
		int[][] matrixHolder = new int[9][9];

		// counter goes from 1 to 9
		for (int a = 0; a < 9; a++) {
			counter.add(a + 1);
		}
		// shuffling the 1 to 9 since it needs to be different every time
		Collections.shuffle(counter);

		// replaces the first row of matrixholder using shuffled counter
		for (int k = 0; k < 9; k++) {
			matrixHolder[0][k] = counter.get(k);
		}
		
		// this is where the main loop is
		for (int i = 0; i < row; i++) {
			// check if a certain multiple of 3 path is acceptable
			if (i == 3) {
				if (!checkPath(matrixHolder, i)) {
					// Drops from 3 to 1 (or 6 to 4 below), so the band's last two rows are redrawn
					// while earlier rows stay.
					i -= 2; 
				}
			}
			if (i == 6) {
				if (!checkPath(matrixHolder, i)) {
					i -= 2;
				}
			}
			// replaces the next row with a shuffled list of 1 to 9
			for (int j = 0; j < col; j++) {
				if (i > 0) {
					// The decrement cancels the loop's increment, so the same row is retried with
					// the next shuffle.
					if(!checker(matrixHolder, i, counter)){
						i--;
						break;
					}else{
						matrixHolder[i][j] = counter.get(j);
					}
				}
			}
			// shuffles 1 to 9 for the next row and so on
			Collections.shuffle(counter);
		}

		return matrixHolder;

	}
}
