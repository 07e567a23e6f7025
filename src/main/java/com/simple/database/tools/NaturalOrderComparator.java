package com.simple.database.tools;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator {

  public NaturalOrderComparator() {
  }

  static char charAt(String text, int index) {
    return index >= text.length()?'\u0000':text.charAt(index);
  }

  // Compares two digit runs; the longer run wins, otherwise the first differing digit decides.
  int compareRight(String left, String right) {
    int bias = 0;
    int rightIndex = 0;
    int leftIndex = 0;

    while(true) {
      char leftChar = charAt(left, leftIndex);
      char rightChar = charAt(right, rightIndex);
      if(!Character.isDigit(leftChar) && !Character.isDigit(rightChar)) {
        return bias;
      }

      if(!Character.isDigit(leftChar)) {
        return -1;
      }

      if(!Character.isDigit(rightChar)) {
        return 1;
      }

      if(leftChar < rightChar) {
        if(bias == 0) {
          bias = -1;
        }
      } else if(leftChar > rightChar) {
        if(bias == 0) {
          bias = 1;
        }
      } else if(leftChar == 0 && rightChar == 0) {
        return bias;
      }

      ++leftIndex;
      ++rightIndex;
    }
  }

  @Override
  public int compare(Object first, Object second) {
    String firstText = first.toString();
    String secondText = second.toString();
    int firstIndex = 0;
    int secondIndex = 0;
    while(true) {
      char firstChar = charAt(firstText, firstIndex);
      char secondChar = charAt(secondText, secondIndex);
      int firstZeros = 0;
      while(Character.isSpaceChar(firstChar) || firstChar == 48) {
        if(firstChar == 48) {
          firstZeros++;
        } else {
          firstZeros = 0;
        }
        ++firstIndex;

        firstChar = charAt(firstText, firstIndex);
      }

      int secondZeros = 0;

      while(Character.isSpaceChar(secondChar) || secondChar == 48) {
        if(secondChar == 48) {
          secondZeros++;
        } else {
          secondZeros = 0;
        }
        ++secondIndex;

        secondChar = charAt(secondText, secondIndex);
      }

      if(Character.isDigit(firstChar) && Character.isDigit(secondChar)) {
        int result = this.compareRight(firstText.substring(firstIndex), secondText.substring(secondIndex));
        if(result != 0) {
          return result;
        }
      }

      if(firstChar == 0 && secondChar == 0) {
        return firstZeros - secondZeros;
      }

      if(firstChar < secondChar) {
        return -1;
      }

      if(firstChar > secondChar) {
        return 1;
      }

      ++firstIndex;
      ++secondIndex;
    }
  }
}
