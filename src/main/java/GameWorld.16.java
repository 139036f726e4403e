public final class GameWorld
{

  public static boolean paused = false;
  public static int speed = 1;
  public static int frameCount = 0;
  public static final int[] bitMasks =
  { 0x40000, 128, 2, 8, 512, 0x80000 };
  public static int[] counters =
  { 0, 0, 0, 0, 0, 0 };
  public static int gold2 = 0;


  public static int hintRight = 0;

  public static int[][] layerData;

  public static int[][] actionQueue;
  public static int[][] groupSlots;
  public static int playerSide;




  public static int cursorX;

  // Cell contents: 4096.. buildings, 8192.. areas, 16384.. units (value minus base is the index).
  public static int[][] gridData;


  public static int selected = -1;

  public static short[][] itemData;


  public static int[] bulletCounts;

  public static int[] forcedSlots;

  public static int cursorY;

  public static int targetX;
  public static int targetY;
  public static byte[][] cellFlags;
  public static int[][] buildingData;
  public static int[][] unitData;
  public static short[][] areas;
  public static int mapWidth;
  public static int mapHeight;

  /**
   * Scans a diamond-shaped area around (x, y) ring by ring. For action codes below 10 the first
   * matching cell is stored in targetX/targetY; for higher codes the action is applied to every match.
   */
  private void searchTargetTiles(final int param_x, final int param_y,
								 final int param_r, final int param_actionCode, int param_ownerCode,
								 final int param_minRange, final int param_jobType)
  {
    counters[0]++;
    counters[1] += param_r;
    targetX = -1;
    targetY = -1;

    int x2 = mapWidth - 2;
    int x1 = 2;
    int y2 = mapHeight - 2;
    int y1 = 2;
    if (param_x < 2)
    {
      x1 = 0;
      x2 = 2;
    }
    else if (param_x >= mapWidth - 2)
    {
      x1 = mapWidth - 2;
      x2 = mapWidth;
    }
    else
      {
	if (param_y < 2)
	  {
	    y1 = 0;
	    y2 = 2;
	  }
	else if (param_y >= mapHeight - 2)
	  {
	    y1 = mapHeight - 2;
	    y2 = mapHeight;
	  }
      }
    if (param_actionCode == 0)
	  {
		param_ownerCode = 0;
	  }

    int adjY = 0;
    switch (param_r)
	{
	  case 0:
		adjY = 0;
		break;
	  case 1:
	  case 2:
	  case 3:
	  case 4:
		adjY = 1;
		break;
	  case 5:
	  case 6:
		adjY = 2;
		break;
	  case 7:
		adjY = 3;
		break;
	  case 8:
	  case 9:
		adjY = 4;
		break;
	  default:
		break;
    }

	if (param_r > 9)
	{
		adjY = param_r;
	}

    boolean found = false;

    switch (param_actionCode)
	{
		default:
		  break;
		case 0:
		case 2:
		  found = gridData[param_x][param_y] == param_ownerCode;
		  break;
		case 1:
		  found = ((gridData[param_x][param_y] >= 16384) &&
				  (unitData[gridData[param_x][param_y] - 16384][4] != param_ownerCode)
				  && (unitData[gridData[param_x][param_y] - 16384][4] < 3))
				  ||
				  ((gridData[param_x][param_y] >= 4096) && (gridData[param_x][param_y] < 8192)
						  && (buildingData[gridData[param_x][param_y] - 4096][4] != param_ownerCode) &&
						  (buildingData[gridData[param_x][param_y] - 4096][4] < 3) &&
						  (buildingData[gridData[param_x][param_y] - 4096][3] != 0))
				  ||
				  ((gridData[param_x][param_y] >= 8192) && (gridData[param_x][param_y] < 16384)
						  && (areas[gridData[param_x][param_y] - 8192][10] != param_ownerCode)
						  && (areas[gridData[param_x][param_y] - 8192][10] < 3));
		  break;
		case 10:
			found = cellFlags[param_x][param_y] % 2 == 1;
		  break;
		case 13:
		case 12:
			found = ((gridData[param_x][param_y] >= 16384)
				  && ((unitData[gridData[param_x][param_y] - 16384][4] == param_jobType) || (param_jobType == 4)))
				  ||
				  ((gridData[param_x][param_y] >= 4096) && (gridData[param_x][param_y] < 8192)
						  && ((buildingData[gridData[param_x][param_y] - 4096][4] == param_jobType) ||
						  (param_jobType == 4)))
				  ||
				  ((gridData[param_x][param_y] >= 8192) && (gridData[param_x][param_y] < 16384));
		  break;
		case 11:
			found = ((gridData[param_x][param_y] >= 16384) && ((unitData[gridData[param_x][param_y] - 16384][4] == param_jobType)
				  || (param_jobType == 4)));
		  break;
    }
    if (found)
	{
      if (param_actionCode < 10)
	  {
        if (param_minRange == 0)
		{
 	   		targetX = param_x;
       		targetY = param_y;
       		return;
	    }
        found = false;
      }
      else
        switch (param_actionCode)
        {
          default:
            break;
          case 10:
            markRegion(param_x, param_y);
            drawMinimapCell(param_x, param_y);
            break;
          case 11:
            applyToUnitAt(param_x, param_y, param_ownerCode);
            break;
          case 12:
            updateEntity(param_ownerCode, gridData[param_x][param_y]);
            break;
          case 13:
            attackUnit(param_ownerCode, gridData[param_x][param_y]);
            break;
        }
    }

    if (param_r > 0)
	{
      for (int i = 1; i <= param_r; i++)
      {
        for (int dx = -i; dx <= i; dx++)
          if ((dx >= -param_r + i - adjY)
              && (dx <= param_r - i + adjY)
              && ((param_x + dx) >= x1) && ((param_x + dx) < x2))
		  {
            if (param_y - i >= y1) {
              switch (param_actionCode)
              {
                      case 0:
                      case 2:
                        found =  ((param_y >= i     )
				  && (gridData[param_x + dx][param_y - i] == param_ownerCode));
                          break;
                      default:
                        break;
                      case 13:
                      case 12:
                        found = (((gridData[param_x + dx][param_y - i] >= 16384)
				      && ((unitData[(gridData[param_x + dx][param_y - i] - 16384)][4]
					   == param_jobType) || (param_jobType == 4)))
				  || ((gridData[param_x + dx][param_y - i] >= 4096) &&
				      (gridData[param_x + dx][param_y - i] < 8192)
				      && ((buildingData[gridData[param_x + dx][param_y - i] - 4096][4]
					   == param_jobType) || (param_jobType == 4)))
				  || ((gridData[param_x + dx][param_y - i] >= 8192) &&
				      (gridData[param_x + dx][param_y - i] < 16384)));
                          break;
                      case 10:
                    		  found = ((param_y >= i     )
				  && (cellFlags[param_x + dx][param_y - i] % 2 == 1));
                          break;
                      case 11:
                    		  found = ((gridData[param_x + dx][param_y - i] >= 16384)
				  && ((unitData[gridData[param_x + dx][param_y - i] - 16384][4] == param_jobType)
				      || (param_jobType == 4)));
                          break;
                      case 1:
                        found = ((param_y >= i    )
				  && (((gridData[param_x + dx][param_y - i] >=                  16384)
				       && 
					 (unitData[(gridData[param_x + dx][param_y - i] - 16384)][4]
					  != param_ownerCode)
				       && (unitData[(gridData[param_x + dx][param_y - i] - 16384)][4] < 3))
				      || ((gridData[param_x + dx][param_y - i] >= 4096) &&
					  (gridData[param_x + dx][param_y - i] < 8192)
					  && (buildingData[gridData[param_x + dx][param_y - i] - 4096][4]
					      != param_ownerCode) &&
					  (buildingData[gridData[param_x + dx][param_y - i] - 4096][4] < 3) &&
					  (buildingData[gridData[param_x + dx][param_y - i] - 4096][3] != 0))
				      || ((gridData[param_x + dx][param_y - i] >= 8192) &&
					  (gridData[param_x + dx][param_y - i] < 16384)
					  && (areas[(gridData[param_x + dx][param_y - i] - 8192)][10]
					      != param_ownerCode)
					  && (areas[(gridData[param_x + dx][param_y - i] - 8192)][10]
					      < 3))));
                          break;

              }
              if (found)
              {
			  	if (param_actionCode < 10)
				{
				  if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
										param_x + dx, param_y - i) >= param_minRange))
				  {
						targetX = param_x + dx;
						targetY = param_y - i;
						return;
				    }
					found = false;
			    		 }
			    	 else
						  switch (param_actionCode)
						  {
						  case 10:
							markRegion(param_x + dx, param_y - i);
							drawMinimapCell(param_x + dx, param_y - i);
							break;
						  case 11:
							applyToUnitAt(param_x + dx, param_y - i, param_ownerCode);
							break;
						  case 12:
							updateEntity(param_ownerCode, gridData[param_x + dx][param_y - i]);
							break;
						  case 13:
							attackUnit(param_ownerCode, gridData[param_x + dx][param_y - i]);
							break;
						  default:
							break;
						}
               } /* if found */
            } /* if y - i >= y1 */
            if ((param_y + i) < y2) {
              switch (param_actionCode) {
              case 0:
              case 2:
                found = ((param_y < y2 - i)
			  && (gridData[param_x + dx][param_y + i] == param_ownerCode));
                break;
              case 1:
                found = ((param_y < y2 - i) &&
		     (((gridData[param_x + dx][param_y + i] >=        16384)
		       && (unitData[(gridData[param_x + dx][param_y + i] - 16384)][4] != param_ownerCode)
		       && (unitData[(gridData[param_x + dx][param_y + i] - 16384)][4] < 3))
                      || ((gridData[param_x + dx][param_y + i] >= 4096) &&
			  (gridData[param_x + dx][param_y + i] < 8192)
                          && 
			(buildingData[gridData[param_x + dx][param_y + i] - 4096][4]
                          != param_ownerCode) &&
                          (buildingData[gridData[param_x + dx][param_y + i] - 4096]
			   [4] < 3) &&
                          (buildingData[gridData[param_x + dx][param_y + i] - 4096]
			   [3] != 0))
		      || ((gridData[param_x + dx][param_y + i] >= 8192) &&
			  (gridData[param_x + dx][param_y + i] < 16384) &&
                          (areas[gridData[param_x + dx][param_y + i] - 8192][10] !=
			   param_ownerCode) &&
                          (areas[gridData[param_x + dx][param_y + i] - 8192][10] < 3))));
                break;
              case 10:
			found = ((param_y < y2 - i) && ((cellFlags[param_x + dx][param_y + i] % 2 == 1)));
                break;
              case 11:
				found = ((gridData[param_x + dx][param_y + i] >= 16384)
							&& ((unitData[gridData[param_x + dx][param_y + i] - 16384][4] == param_jobType)
							|| (param_jobType == 4)));
                break;
              case 12:
              case 13:
				found = ((gridData[param_x + dx][param_y + i] >= 16384)
							&& ((unitData[gridData[param_x + dx][param_y + i] - 16384][4] == param_jobType)
							|| (param_jobType == 4)))
							|| ((gridData[param_x + dx][param_y + i] >= 4096) &&
							(gridData[param_x + dx][param_y + i] < 8192)
							&& ((buildingData[gridData[param_x + dx][param_y + i] - 4096][4] == param_jobType)
							|| (param_jobType == 4)))
							|| ((gridData[param_x + dx][param_y + i] >= 8192) &&
							(gridData[param_x + dx][param_y + i] < 16384));
                break;
              default:
                break;
              }
              if (found)
                 if (param_actionCode < 10) {
                  if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
							  param_x + dx, param_y + i) >= param_minRange))
		    {
		      targetX = param_x + dx;
		      targetY = param_y + i;
		      return;
	            }
                  found = false;
		} else
                switch (param_actionCode) {
                default:
                  break;
                case 13:
                  attackUnit(param_ownerCode, gridData[param_x + dx][param_y + i]);
                  break;
                case 12:
                  updateEntity(param_ownerCode, gridData[param_x + dx][param_y + i]);
                  break;
                case 11:
                  applyToUnitAt(param_x + dx, param_y + i, param_ownerCode);
                  break;
                case 10:
                  markRegion(param_x + dx, param_y + i);
                  drawMinimapCell(param_x + dx, param_y + i);
                  break;
              }

            }
          } /* i<->y2 */
          for (int dy = -i + 1; dy <= i - 1; dy++)
		  {
            if ((dy >= -param_r + i - adjY) && (dy <= param_r - i + adjY) && ((param_y + dy) >= y1) && ((param_y + dy) < y2))
            {
              if ((param_x - i) >= x1) {
                switch (param_actionCode) {
                case 0:
                case 2:
                  found = ((param_x >= i) && (gridData[param_x - i][param_y + dy] == param_ownerCode));
                  break;
                case 1:
                  found = ((param_x >= i) &&
		       (((gridData[param_x - i][param_y + dy] >=                    16384) &&
                        (unitData[(gridData[param_x - i][param_y + dy] -
				   16384)][4] != param_ownerCode) &&
                        (unitData[(gridData[param_x - i][param_y + dy] -
                                   16384)][4] < 3))
                       || ((gridData[param_x - i][param_y + dy] >= 4096) &&
			   (gridData[param_x - i][param_y + dy] < 8192) &&
                           (buildingData[gridData[param_x - i][param_y + dy] -
					 4096][4]
			    != param_ownerCode) &&
                           (buildingData[gridData[param_x - i][param_y + dy] -
					 4096][4] < 3) &&
                           (buildingData[gridData[param_x - i][param_y + dy] -
					 4096][3] != 0))
		       || ((gridData[param_x - i][param_y + dy] >= 8192) &&
			   (gridData[param_x - i][param_y + dy] < 16384)
                           && 
			 (areas[(gridData[param_x - i][param_y + dy] - 8192)]
			  [10] != param_ownerCode) &&
                           (areas[(gridData[param_x - i][param_y + dy] - 8192)]
			    [10] < 3))));
                  break;
                case 10:
				    found = ((param_x >= i) && (cellFlags[param_x - i][param_y + dy] % 2 
									== 1));
                  break;
                case 11:
				    found = ((gridData[param_x - i][param_y + dy] >= 16384) &&
						((unitData[gridData[param_x - i][param_y + dy] - 16384][4] == param_jobType) || (param_jobType == 4)));
                  break;
                case 13:
                case 12:
				    found = ((gridData[param_x - i][param_y + dy] >= 16384) &&
						((unitData[gridData[param_x - i][param_y + dy] - 16384][4] == param_jobType) || (param_jobType == 4)))
						|| ((gridData[param_x - i][param_y + dy] >= 4096) && (gridData[param_x - i][param_y + dy] < 8192)
						&& ((buildingData[gridData[param_x - i][param_y + dy] - 4096][4] == param_jobType) || (param_jobType == 4)))
						|| ((gridData[param_x - i][param_y + dy] >= 8192) && (gridData[param_x - i][param_y + dy] < 16384));
                  break;
                default:
                  break;
                }
                if (found)
                  if (param_actionCode < 10) {
                    if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
							    param_x - i, param_y + dy) >= param_minRange))
                    {
                      targetX = param_x - i;
                      targetY = param_y + dy;
                      return;
                    } else found = false;

                  } else
                  switch (param_actionCode) {
                  default:
                    break;
                  case 10:
                    markRegion(param_x - i, param_y + dy);
                    drawMinimapCell(param_x - i, param_y + dy);
                    break;
                  case 11:
                    applyToUnitAt(param_x - i, param_y + dy, param_ownerCode);
                    break;
                  case 12:
                    updateEntity(param_ownerCode, gridData[param_x - i][param_y + dy]);
                    break;
                  case 13:
                    attackUnit(param_ownerCode, gridData[param_x - i][param_y + dy]);
                    break;
                  }
              }
              if (((param_x + i) < x2) && ((param_y + dy) >= y1)) {
                switch (param_actionCode) {
                case 0:
                case 2:
			       found = ((param_x < x2 - i) && (gridData[param_x + i][param_y + dy] == param_ownerCode));
                  break;
                case 1:
                    found = ((param_x + i < x2) && (((gridData[param_x + i][param_y + dy] >= 16384) &&
                        (unitData[(gridData[param_x + i][param_y + dy] -
				   16384)][4] != param_ownerCode) &&
                        (unitData[(gridData[param_x + i][param_y + dy] -
                                   16384)][4] < 3))
                       || ((gridData[param_x + i][param_y + dy] >= 4096) &&
			   (gridData[param_x + i][param_y + dy] < 8192) &&
                           (buildingData[gridData[param_x + i][param_y + dy] -
					 4096][4]
			    != param_ownerCode) &&
                           (buildingData[gridData[param_x + i][param_y + dy] -
					 4096][4] < 3) &&
                           (buildingData[gridData[param_x + i][param_y + dy] -
					 4096][3] != 0))
		       || ((gridData[param_x + i][param_y + dy] >= 8192) &&
			   (gridData[param_x + i][param_y + dy] < 16384)
                           && 
			 (areas[(gridData[param_x + i][param_y + dy] - 8192)]
			  [10] != param_ownerCode) &&
                           (areas[(gridData[param_x + i][param_y + dy] - 8192)]
			    [10] < 3))));
                  break;
                case 10:
				found = ((param_x < x2 - i) && ((cellFlags[param_x + i][param_y + dy] % 2 == 1)));
                  break;
                case 11:
				    found = ((gridData[param_x + i][param_y + dy] >= 16384) 
						&& (unitData[gridData[param_x + i][param_y + dy] - 16384][4] == param_jobType
						|| (param_jobType == 4)));
                  break;
                case 12:
                case 13:
				    found = ((gridData[param_x + i][param_y + dy] >= 16384) 
						&& (unitData[gridData[param_x + i][param_y + dy] - 16384][4] == param_jobType
						|| (param_jobType == 4)))
						|| ((gridData[param_x + i][param_y + dy] >= 4096) && (gridData[param_x + i][param_y + dy] < 8192)
						&& ((buildingData[gridData[param_x + i][param_y + dy] - 4096][4] == param_jobType)
						|| (param_jobType == 4)))
						|| ((gridData[param_x + i][param_y + dy] >= 8192) && (gridData[param_x + i][param_y + dy] < 16384));
                  break;
                default:
                  break;
                }
                if (found) {
                  if (param_actionCode < 10) {
                    if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
							    param_x + i, param_y + dy) >= param_minRange))
                    {
                      targetX = param_x + i;
                      targetY = param_y + dy;
                      return;
                    } else found = false;

                  }

                  switch (param_actionCode) {
                  default:
                    break;
                  case 10:
                    markRegion(param_x + i, param_y + dy);
                    drawMinimapCell(param_x + i, param_y + dy);
                    break;
                  case 11:
                    applyToUnitAt(param_x + i, param_y + dy, param_ownerCode);
                    break;
                  case 12:
                    updateEntity(param_ownerCode, gridData[param_x + i][param_y + dy]);
                    break;
                  case 13:
                    attackUnit(param_ownerCode, gridData[param_x + i][param_y + dy]);
                    break;
                  }
                }
              }
            } /* i<->x2 */
          }
      } /* i->param_r */
    } /* if param_r > 0 */
  }

  private void selectAction(final int param_actionIndex, final int param_unitCode)
  {
    switch (itemData[param_unitCode][1])
	{
	  case 0:
	  case 1:
		queueAction(param_unitCode, itemData[param_unitCode][3], 0, groupSlots[param_actionIndex][0]);
		return;
	  default:
		break;
	  case 2:
	  case 3:
	  case 4:
	  case 5:
		selected = param_unitCode;
		break;
	}
  }

  private void queueAction(final int param_jobCode, final int param_actionId, final int param_unitOffset,
							  final int param_unitCode)
  {
    switch (itemData[param_jobCode][1])
	{
      default:
        break;
      case 0:
			for (int i = 0; i < this.actionQueue.length; i++) {
				if (this.actionQueue[i][0] < 0)
				{
					this.groupSlots[this.unitData[param_unitCode][14]][2] = 0;
					GameCanvas.triggerEvent(24);
					this.groupSlots
							[this.unitData[param_unitCode][14]][1] =
							this.itemData[param_jobCode]
									[12];

					this.actionQueue[i][0] = param_jobCode;
					this.actionQueue[i][1] = param_actionId;
					this.actionQueue[i][2] = param_unitOffset;
					this.actionQueue[i][3] = param_unitCode;
					this.actionQueue[i][4] = param_unitCode;
					return;

				}
			}
			break;
      case 1:
			for (int i = 0; i < this.unitData.length; i++) {
			if ((this.unitData[i][0] > 0) &&
				((this.unitData[i][15] == this.unitData[param_unitCode][14]) || (i == param_unitCode))) {
				for (int j = 0; j < this.actionQueue.length; j++) {
				if (this.actionQueue[j][0] < 0) {
					this.groupSlots
						[this.unitData[param_unitCode][14]][2] = 0;
					GameCanvas.triggerEvent(24);
					this.groupSlots
							[this.unitData[param_unitCode][14]][1] =
							this.itemData[param_jobCode]
									[12];

					this.actionQueue[j][0] = param_jobCode;
					this.actionQueue[j][1] = param_actionId;
					this.actionQueue[j][2] = param_unitOffset;
					this.actionQueue[j][3] = param_unitCode;
					this.actionQueue[j][4] = i;
					break;

				}
				}

			}
    	}
        break;
    case 2:
		  if (this.gridData[this.cursorX][this.cursorY] > 16384)
		  {
			if (this.unitData[this.gridData[this.cursorX][this.cursorY] - 16384][4] ==
				this.playerSide) {
			  for (int i = 0; i < this.actionQueue.length; i++) {
				if (this.actionQueue[i][0] < 0) {
				  this.groupSlots
					  [this.unitData[param_unitCode][14]][2] = 0;
				  GameCanvas.triggerEvent(24);
				  this.groupSlots
						  [this.unitData[param_unitCode][14]][1] =
						  this.itemData[param_jobCode]
								  [12];

				  this.actionQueue[i][0] = param_jobCode;
				  this.actionQueue[i][1] = param_actionId;
				  this.actionQueue[i][2] = param_unitOffset;
				  this.actionQueue[i][3] = param_unitCode;
				  this.actionQueue[i][4] =
					  this.gridData[this.cursorX][
						  this.cursorY] -
						  16384;

				  break;

				}
			  }

			}
		  }
        break;
      case 3:
		  if (this.gridData[this.cursorX][this.cursorY] >= 16384)
		  {

			if (((this.unitData[this.gridData[this.cursorX][
					this.cursorY] -
					16384][14] < 0) || (param_jobCode != 11)) &&
				  (this.unitData[this.gridData[this.cursorX][
						  this.cursorY] -
						  16384][4] !=
								 this.playerSide) &&
				  (this.unitData[this.gridData[this.cursorX][
						  this.cursorY] -
						  16384][4] < 3)){

	  for (int i = 0; i < this.actionQueue.length; i++) {
		if (this.actionQueue[i][0] < 0) {
		  this.groupSlots
			  [this.unitData[param_unitCode][14]][2] = 0;
		  GameCanvas.triggerEvent(24);
		  this.groupSlots
				  [this.unitData[param_unitCode][14]][1] =
				  this.itemData[param_jobCode]
						  [12];

		  this.actionQueue[i][0] = param_jobCode;
		  this.actionQueue[i][1] = param_actionId;
		  this.actionQueue[i][2] = param_unitOffset;
		  this.actionQueue[i][3] = param_unitCode;
		  this.actionQueue[i][4] =
			  this.gridData[this.cursorX][
				  this.cursorY] -
				  16384;

		  break;

		}
	  }


			}
		  }
        break;

      case 4:
			for (int i = 0; i < this.actionQueue.length; i++) {
		if (this.actionQueue[i][0] < 0) {
		  this.groupSlots[this.unitData[param_unitCode][14]][2] = 0;
		  GameCanvas.triggerEvent(24);
		  this.groupSlots[this.unitData[param_unitCode][14]][1] =
				  this.itemData[param_jobCode]
						  [12];

		  this.actionQueue[i][0] = param_jobCode;
		  this.actionQueue[i][1] = param_actionId;
		  this.actionQueue[i][2] = param_unitOffset;
		  this.actionQueue[i][3] = param_unitCode;
		  this.actionQueue[i][4] = this.cursorX;
		  this.actionQueue[i][5] = this.cursorY;
			break;
			}
          }
        	break;

      case 5:
		  if (this.gridData[this.cursorX][
			  this.cursorY] >= 4096) {
			if ((getEntityOwner(this.gridData[this.cursorX][
					this.cursorY]) == this.playerSide) ||
				  (getEntityState(this.gridData[this.cursorX][
						  this.cursorY]) <= 0)) {
			  this.selected = -1;
			  return;
			}
	  for (int i = 0; i < this.actionQueue.length; i++) {
		if (this.actionQueue[i][0] < 0) {
		  if (param_jobCode == 3) {
			spawnObject(this.unitData[param_unitCode][1],
								 this.unitData[param_unitCode][2],
								 this.unitData[param_unitCode][9],
								 param_unitCode +
								 16384,
								 4);
		  }
		  this.groupSlots[this.unitData[param_unitCode][14]][2] = 0;
		  GameCanvas.triggerEvent(24);
		  this.groupSlots[this.unitData[param_unitCode][14]][1] =
				  this.itemData[param_jobCode]
						  [12];

		  this.actionQueue[i][0] = param_jobCode;
		  this.actionQueue[i][1] = param_actionId;
		  this.actionQueue[i][2] = param_unitOffset;
		  this.actionQueue[i][3] = param_unitCode;
		  this.actionQueue[i][4] =
			  this.gridData[this.cursorX][
				  this.cursorY];
		  break;

		}
	  }


		  }
        break;
    }
  }
}
