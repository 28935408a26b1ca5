public class CGame extends globals
	{
	short						m_nCar;
	int							m_nCCar=-1, m_nStage, m_nCStage;
	boolean						m_bFinishedRace;

	CSprite						m_OSD1;
	short						m_OSDOffsets1[]=new short[256];

	// front end element positions and targets, 16.16 fixed point
	int							m_nXPosition[]=new int[16+1], m_nYPosition[]=new int[16+1], m_nXTarget[]=new int[16+1], m_nYTarget[]=new int[16+1];

	boolean						m_bDisplayLoadingBar;
	int							m_nLoadAmount;

	boolean						m_bReady, m_bLoaded;

	boolean						m_bSaveHS, m_bSaveHSDrawn;

	byte						m_yUnlockedUberCar;
	boolean						m_bUsingUberCar, m_bNameChanged;

	//front end vars
	int							m_nFEDone, m_nActiveItem, m_nHorizontalItem, m_nHorizontalItem2;
	int							m_nFEState, m_nNextFEState;

	int							m_nCode[]=new int[16*2], m_nCodeIndex, m_nBlink, m_nTryingCode;

	int							m_nCurrentGripVal, m_nCurrentAccelVal, m_nCurrentSpeedVal;

	int							m_nValidKeys[]={48,49,50,51,52,53,54,55,56,57,42,35};
	int							m_nGameKeys[]={57,55,42,35};
	int							m_nTempKeys[]={-255,-255,-255,-255}, m_nMasterKeys[]={-255,-255,-255,-255};
	String						m_pMasterStringKeys[]={"9","7","*","#"}, m_pStringKeys[]={"9","7","*","#"};
	int							m_nKeyMarker=0;

	int							m_nGameMode;

	int							m_pCPlayerName[]={0,26,26}, m_pPlayerName[]={0,26,26};
	char						m_yPlayerName[]={'S','I','M'};

	byte						m_CurrentMenu[], m_NextMenu[];

	//Championship Data
	byte						m_nOrder_Car[]=new byte[6-1];

	CSprite						m_Cars[]=new CSprite[6], m_OriginalCars[]=new CSprite[6];

	String						m_SpecialInstructions;
	int							m_nStartCharIndex, m_nEndCharIndex;
	boolean						m_bRedraw;

	String[][]					m_pDisplayNames={{"ABC","DEF","GHI","JKL","MNO","PQR"},{"ABC","DEF","GHI","JKL","MNO","PQR"},{"ABC","DEF","GHI","JKL","MNO","PQR"}};
	int							m_nDisplayNumbers[][]=new int[3][6];

	int							m_nCStatusPoints[]=new int[8], m_nCStatusPos[]=new int[8];
	int							m_nChampionShipPoints[]=new int[5];

	final void ProcessFE()
		{
		boolean bArrived=true;

		// move every element a quarter of the way towards its target
		for(int n=0;n<m_nXPosition.length;n++)
			{
			// Shifting by 2 moves each element a quarter of the remaining distance per frame, so
			// motion eases out. Because the shift binds looser than the subtraction, the whole
			// difference is shifted, and an arithmetic shift keeps the sign for leftward and
			// upward moves.
			int nDX=m_nXTarget[n]-m_nXPosition[n]>>2;
			int nDY=m_nYTarget[n]-m_nYPosition[n]>>2;
			m_nXPosition[n]+=nDX;
			m_nYPosition[n]+=nDY;
			if(nDX<0)
				nDX=-nDX;
			if(nDY<0)
				nDY=-nDY;
			// An element counts as arrived once a quarter step is under one whole unit in 16.16
			// (bits 16 to 27 clear). The absolute value is taken first, because a negative step
			// has those bits set.
			bArrived&=(nDX&0xfff0000)==0 && (nDY&0xfff0000)==0;
			}

		// once everything has arrived, switch to the next menu and lay it out
		if(bArrived && m_CurrentMenu!=m_NextMenu)
			{
			// High scores are written only after the screen showing the save has been drawn, and
			// only during a transition. Clearing both flags keeps the save from repeating on later
			// transitions.
			if(m_bSaveHS && m_bSaveHSDrawn)
				{
				SaveHSData();
				m_bSaveHS=false;
				m_bSaveHSDrawn=false;
				}
			m_CurrentMenu=m_NextMenu;
			m_nActiveItem=0;
			// Each case lays out the new menu in 16.16 fixed point. For example, 458752 is 7<<16
			// and 10682368 is 163<<16.
			switch(m_nNextFEState)
				{
				case 2:
					m_bUsingUberCar=false;
					m_nCurrentSpeedVal=0;
					m_nCurrentAccelVal=0;
					m_nCurrentGripVal=0;
					for(int n=0;n<6;n++)
						{
						m_Cars[n]=m_OriginalCars[n];
						}
					// Elements from index 3 on start from one point, 60<<16 and 162<<16, so they
					// fly into place from there.
					for(int n=3;n<m_nXTarget.length;n++)
						{
						m_nXPosition[n]=3932160;
						m_nYPosition[n]=10616832;
						}
					m_nXTarget[2]=458752;
					// This target depends on element 1's current position, so it must be set
					// before element 1's target is changed below.
					m_nYTarget[2]=m_nYPosition[1]-1376256;
					m_nXTarget[3]=393216;
					m_nYTarget[3]=1966080;
					m_nXTarget[4]=4915200;
					m_nYTarget[4]=1966080;
					m_nXTarget[5]=983040;
					m_nYTarget[5]=3538944;
					m_nXTarget[6]=4456448;
					m_nYTarget[6]=3538944;
					m_nHorizontalItem=0;
					m_nXTarget[9]=3080192;
					m_nXTarget[8]=3080192;
					m_nXTarget[7]=3080192;
					m_nYTarget[7]=7602176;
					m_nYTarget[8]=8388608;
					m_nYTarget[9]=9175040;
					m_nYTarget[1]=10682368;
					break;
				case 3:
				case 7:
					m_nHorizontalItem2=0;
					for(int n=0;n<6;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						// Rows are spaced 17 units apart, starting at 35: row 0 is at 35, row 5 is
						// at 120. The shift binds looser than + and *, so the whole sum is
						// converted to fixed point.
						m_nYTarget[2+n]=35+n*17<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					break;
				case 4:
					for(int n=0;n<6;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=35+n*17<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					break;
				case 5:
					for(int n=0;n<8;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=33+n*14<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					break;
				case 6:
					for(int n=0;n<5;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						// Here the shifted row position gets a further 15<<16 added. Row 0 ends up
						// at 75<<16.
						m_nYTarget[2+n]=(60+n*15<<16)+983040;
						}
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					CalcCurrentPos(3);
					// m_nOrder_Car[0] is stored plus 1, so a non-zero m_nCStatusPos[7] marks a
					// championship with results. Other code tests for exactly that non-zero value.
					m_nCStatusPos[7]=m_nOrder_Car[0]+1;
					CalcPoints();
					SaveHSData();
					break;
				case 8:
					m_nXTarget[2]=655360;
					m_nXTarget[3]=5242880;
					m_nYTarget[2]=2621440;
					m_nYTarget[3]=2621440;
					m_nYTarget[4]=6094848;
					m_nYTarget[0]=327680;
					m_nYTarget[1]=10682368;
					break;
				case 9:
					m_nYTarget[2]=3014656;
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					break;
				case 10:
					m_nYTarget[1]=7077888;
					m_bNameChanged=false;
					for(int n=3;n<7;n++)
						{
						m_nXPosition[n]=3932160;
						m_nYPosition[n]=10616832;
						}
					m_nXTarget[2]=786432;
					m_nYTarget[2]=2621440;
					m_nXTarget[3]=851968;
					m_nYTarget[3]=4653056;
					m_nXTarget[4]=4521984;
					m_nYTarget[4]=4653056;
					m_nXTarget[5]=8126464;
					m_nYTarget[5]=4653056;
					m_yPlayerName[0]=CText.ms_pAlphabet[m_pPlayerName[0]].charAt(0);
					m_yPlayerName[1]=CText.ms_pAlphabet[m_pPlayerName[1]].charAt(0);
					m_yPlayerName[2]=CText.ms_pAlphabet[m_pPlayerName[2]].charAt(0);
					break;
				case 11:
					for(int n=0;n<4;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=40+n*17<<16;
						}
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=7077888;
					break;
				case 12:
					m_nActiveItem=0;
					m_nXPosition[2]=458752;
					m_nYPosition[2]=-327680;
					m_nXTarget[2]=458752;
					m_nYTarget[2]=3014656;
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					m_nFEDone=5;
					break;
				case 16:
					m_nYTarget[2]=2031616;
					m_nYTarget[3]=5570560;
					break;
				case 18:
					m_SpecialInstructions=CText.m_Credits;
					m_nStartCharIndex=0;
					m_nEndCharIndex=0;
					m_bRedraw=true;
					// The credits reuse the instructions text screen. Setting the next state and
					// menu inside the transition starts a second transition straight away.
					m_nNextFEState=13;
					m_NextMenu=FE_TableMenu;
					m_nYTarget[0]=-1966080;
					m_nYTarget[1]=10682368;
					m_nFEDone=1;
					break;
				case 19:
					// This loops one element past the menu length to lay out an extra row. It
					// relies on 2 plus the menu length plus 1 being no more than 17.
					for(int n=0;n<m_NextMenu.length+1;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=38+n*23<<16;
						}
					break;
				default:
					// Elements 0 and 1 are the shared background pieces, so menu items start at
					// index 2. A menu longer than 15 items would run past the position arrays.
					for(int n=0;n<m_NextMenu.length;n++)
						{
						m_nXPosition[2+n]=458752;
						m_nYPosition[2+n]=-327680;
						m_nXTarget[2+n]=458752;
						m_nYTarget[2+n]=38+n*23<<16;
						}
					break;
				}
			m_nFEState=m_nNextFEState;
			}

		// Input is read only after the transition has finished, so key presses during an animation
		// are ignored.
		if(m_CurrentMenu!=null && m_CurrentMenu==m_NextMenu)
			{
			if((globals.g_nJoystick&2)!=0)
				{
				m_nActiveItem++;
				if(m_nActiveItem>=m_CurrentMenu.length)
					m_nActiveItem=0;
				}
			// name entry: held keys cycle through the alphabet
			if(m_nFEState==10 && (globals.g_nKeyStates&2)!=0 && --m_nKeyRepeatTimer<0)
				{
				m_pPlayerName[m_nHorizontalItem]--;
				if(m_pPlayerName[m_nHorizontalItem]<0)
					m_pPlayerName[m_nHorizontalItem]=CText.ms_pAlphabet.length-1;
				m_yPlayerName[m_nHorizontalItem]=CText.ms_pAlphabet[m_pPlayerName[m_nHorizontalItem]].charAt(0);
				m_bNameChanged=true;
				m_nKeyRepeatTimer=m_nKeyInitalDelayTimer;
				m_nKeyInitalDelayTimer=0;
				}
			if((globals.g_nJoystick&1)!=0)
				{
				m_nActiveItem--;
				if(m_nActiveItem<0)
					m_nActiveItem=m_CurrentMenu.length-1;
				}
			if(m_nFEState==10 && (globals.g_nKeyStates&1)!=0 && --m_nKeyRepeatTimer<0)
				{
				m_pPlayerName[m_nHorizontalItem]++;
				if(m_pPlayerName[m_nHorizontalItem]>=CText.ms_pAlphabet.length)
					m_pPlayerName[m_nHorizontalItem]=0;
				m_yPlayerName[m_nHorizontalItem]=CText.ms_pAlphabet[m_pPlayerName[m_nHorizontalItem]].charAt(0);
				m_bNameChanged=true;
				m_nKeyRepeatTimer=m_nKeyInitalDelayTimer;
				m_nKeyInitalDelayTimer=0;
				}
			// When neither key is held, the repeat timing is reset, so the next press fires at
			// once again.
			if((globals.g_nKeyStates&3)==0)
				{
				m_nKeyInitalDelayTimer=2;
				m_nKeyRepeatTimer=0;
				}
			if((globals.g_nJoystick&4)!=0)
				{
				m_nHorizontalItem--;
				int nLength=m_CurrentMenu.length;
				// the uber car is only selectable once unlocked
				if(m_nFEState==2 && m_yUnlockedUberCar==0)
					nLength--;
				if(m_nHorizontalItem<0)
					m_nHorizontalItem=nLength-1;
				if(m_nFEState==3)
					{
					m_nHorizontalItem2--;
					if(m_nHorizontalItem2<0)
						m_nHorizontalItem2=2;
					}
				}
			if((globals.g_nJoystick&8)!=0)
				{
				m_nHorizontalItem++;
				int nLength=m_CurrentMenu.length;
				if(m_nFEState==2 && m_yUnlockedUberCar==0)
					nLength--;
				if(m_nHorizontalItem>=nLength)
					m_nHorizontalItem=0;
				if(m_nFEState==3)
					{
					m_nHorizontalItem2++;
					if(m_nHorizontalItem2>=3)
						m_nHorizontalItem2=0;
					}
				}

			byte[] pPrevNextMenu=m_NextMenu;
			boolean bShowTable=false;
			selectItem:
				{
				// Bits 0x18 in m_nFEDone allow selection. Clearing them at once stops one press
				// from selecting twice before the next menu is set up.
				if((globals.g_nJoystick&0x40)!=0 && (m_nFEDone&0x18)!=0)
					{
					m_nFEDone&=~0x18;
					// Cases that end with a plain break (3, 4 and 29) fall through to the game
					// mode setup after the switch. Cases that break to selectItem skip it.
					switch(m_CurrentMenu[m_nActiveItem])
						{
						case 0:
							m_NextMenu=FE_RaceMenu;
							m_nFEDone=13;
							m_nGameMode=0;
							break selectItem;
						case 1:
							m_NextMenu=FE_Options;
							m_nFEDone=13;
							m_nYTarget[1]=10682368;
							break selectItem;
						case 2:
							CCanvas.m_nState=4;
							break selectItem;
						case 3:
							break;
						case 4:
							m_nGameMode++;
							break;
						case 5:
							// The second championship menu is used once a championship has started
							// or points have been scored.
							m_NextMenu=m_nCStage==0 && CalcPoints()==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nFEDone=13;
							break selectItem;
						case 6:
							m_SpecialInstructions=CText.m_GameInstructions;
							m_nStartCharIndex=0;
							m_nEndCharIndex=0;
							m_bRedraw=true;
							m_nNextFEState=13;
							m_NextMenu=FE_TableMenu;
							m_nYTarget[0]=-1966080;
							m_nYTarget[1]=10682368;
							m_nFEDone=1;
							break selectItem;
						case 7:
							m_NextMenu=FE_AudioMenu;
							m_nFEDone=13;
							m_nYTarget[1]=7077888;
							break selectItem;
						case 8:
							m_NextMenu=FE_Records;
							m_nFEDone=13;
							m_nYTarget[1]=7077888;
							break selectItem;
						case 9:
							m_nNextFEState=3;
							m_NextMenu=FE_RecTable;
							// Index 7 picks the eighth block of six high score entries for each
							// mode.
							m_nHorizontalItem=7;
							for(int nMode=0;nMode<3;nMode++)
								{
								for(int nPos=0;nPos<6;nPos++)
									{
									m_nDisplayNumbers[nMode][nPos]=globals.g_nHSValues[nMode][nPos+m_nHorizontalItem*6];
									m_pDisplayNames[nMode][nPos]=createTimeString(m_nDisplayNumbers[nMode][nPos]);
									}
								}
							m_nFEDone=5;
							break selectItem;
						case 10:
							m_nNextFEState=5;
							m_NextMenu=FE_TableMenu;
							m_nFEDone=5;
							if(NumTracksRaced()!=0)
								m_nFEDone|=0x10;
							break selectItem;
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 28:
							ChooseCar(m_nHorizontalItem);
							if(m_nGameMode==2)
								m_nCCar=m_nCar;
							globals.g_nGameState=4;
							break selectItem;
						case 18:
							globals.g_nSound=1;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=10682368;
							m_nNextFEState=1;
							m_NextMenu=FE_Options;
							m_nFEDone=13;
							m_bSaveHS=true;
							break selectItem;
						case 19:
							globals.g_nSound=0;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=10682368;
							m_nNextFEState=1;
							m_NextMenu=FE_Options;
							m_nFEDone=13;
							m_bSaveHS=true;
							break selectItem;
						case 20:
							// remember the current keys so they can be restored on cancel
							for(int n=0;n<4;n++)
								{
								m_nMasterKeys[n]=m_nGameKeys[n];
								m_pMasterStringKeys[n]=m_pStringKeys[n];
								}
							m_nKeyMarker=0;
							globals.g_nKeyNumber=-255;
							for(int n=0;n<4;n++)
								{
								m_nTempKeys[n]=-255;
								}
							m_NextMenu=FE_DefKeysMenu;
							m_nNextFEState=11;
							m_nFEDone=5;
							break selectItem;
						case 21:
							m_NextMenu=FE_EraseChMenu;
							m_nNextFEState=19;
							m_nFEDone=13;
							break selectItem;
						case 26:
							for(int n=0;n<8;n++)
								{
								m_nCStatusPoints[n]=0;
								m_nCStatusPos[n]=0;
								}
							m_nCStage=0;
							m_nCCar=-1;
							// The reset above has just zeroed stage and position, so this always
							// chooses FE_StartChampMenu.
							m_NextMenu=m_nCStage==0 && m_nCStatusPos[7]==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nFEDone=13;
							m_nNextFEState=1;
							break selectItem;
						case 27:
							m_NextMenu=m_nCStage==0 && m_nCStatusPos[7]==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nFEDone=13;
							m_nNextFEState=1;
							break selectItem;
						case 31:
							if(m_nCStage==0)
								{
								m_NextMenu=FE_CodeMenu;
								m_nFEDone=13;
								m_nNextFEState=15;
								m_nCode[0]=-1;
								m_nCodeIndex=0;
								globals.g_nKeyNumber=255;
								break selectItem;
								}
							// championship already under way: continue it
						case 29:
							m_nStage=m_nCStage;
							bShowTable=m_nCStatusPos[7]!=0;
							// Two increments turn mode 0 into mode 2, the championship.
							m_nGameMode++;
							m_nGameMode++;
							break;
						// Cases 34, 33 and 32 fall through, adding 2, 1 or 0 to the stage before
						// name entry.
						case 34:
							m_nStage++;
						case 33:
							m_nStage++;
						case 32:
							m_nNextFEState=10;
							m_NextMenu=FE_NameMenu;
							m_nFEDone=13;
							break selectItem;
						case 35:
							m_NextMenu=FE_CodeMenu;
							m_nFEDone=13;
							m_nNextFEState=15;
							m_nCode[0]=-1;
							m_nCodeIndex=0;
							globals.g_nKeyNumber=255;
							break selectItem;
						case 36:
							m_nNextFEState=18;
							m_NextMenu=FE_TableMenu;
							m_nFEDone=5;
							break selectItem;
						case 37:
							if(m_nTryingCode==0)
								{
								// turn the entered digits into a number
								int nCode=0;
								int nMultiplier=1;
								int nDigits=m_nCodeIndex;
								// With n digits entered, the multiplier becomes 10^(n-1). For
								// example, digits 4, 2, 7 give 400 + 20 + 7 = 427. The -1 after
								// the last digit ends the loop.
								while(--nDigits>0)
									nMultiplier*=10;
								for(int n=0;m_nCode[n]!=-1;n++)
									{
									nCode+=m_nCode[n]*nMultiplier;
									nMultiplier/=10;
									}
								m_nTryingCode=UseCode(nCode);
								m_nCode[0]=-1;
								m_nCodeIndex=0;
								m_nBlink=0;
								}
							break selectItem;
						case 38:
						case 39:
						case 40:
						case 41:
						case 42:
						case 43:
						case 44:
						case 45:
							m_nNextFEState=1;
							m_NextMenu=FE_MainMenu;
							m_nFEDone=9;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=7077888;
							break selectItem;
						case 46:
							if(m_nFEState==6)
								{
								if(NumTracksRaced()==8)
									{
									CalcPoints();
									if(m_nChampionShipPoints[0]>=60)
										m_nNextFEState=8;
									else
										m_nNextFEState=9;
									m_nFEDone=5;
									}
								else
									{
									m_nNextFEState=5;
									m_nFEDone=21;
									}
								// Forcing the current menu to differ from m_NextMenu starts a
								// transition even though FE_TableMenu is already showing.
								m_CurrentMenu=FE_MainMenu;
								m_NextMenu=FE_TableMenu;
								break selectItem;
								}
							if(m_nFEState==4)
								{
								m_nNextFEState=1;
								m_NextMenu=FE_MainMenu;
								m_nFEDone=9;
								m_nYTarget[0]=327680;
								m_nYTarget[1]=7077888;
								break selectItem;
								}
							if(m_nFEState==18)
								{
								m_NextMenu=FE_Options;
								m_nNextFEState=1;
								m_nFEDone=13;
								m_nYTarget[1]=10682368;
								}
							break selectItem;
						case 47:
							m_nKeyRepeatTimer=0;
							if(m_nGameMode==2)
								{
								m_pCPlayerName[0]=m_pPlayerName[0];
								m_pCPlayerName[1]=m_pPlayerName[1];
								m_pCPlayerName[2]=m_pPlayerName[2];
								}
							if(m_nGameMode==2 && m_nCCar!=-1)
								{
								ChooseCar(m_nCCar);
								globals.g_nGameState=4;
								}
							else
								{
								m_nNextFEState=2;
								m_NextMenu=FE_Cars;
								m_nFEDone=13;
								}
							// The name is saved only if it was actually changed.
							m_bSaveHS=m_bNameChanged;
							m_bNameChanged=false;
							break selectItem;
						default:
							break selectItem;
						}

					// a game mode has been chosen
					m_nHorizontalItem=0;
					globals.m_yGameMode=(byte)m_nGameMode;
					m_nFEDone=13;
					if(m_nGameMode==2)
						{
						if(m_nCStage==0)
							{
							m_nNextFEState=10;
							m_NextMenu=FE_NameMenu;
							m_nCCar=-1;
							}
						else if(!bShowTable)
							{
							m_yPlayerName[0]=CText.ms_pAlphabet[m_pCPlayerName[0]].charAt(0);
							m_yPlayerName[1]=CText.ms_pAlphabet[m_pCPlayerName[1]].charAt(0);
							m_yPlayerName[2]=CText.ms_pAlphabet[m_pCPlayerName[2]].charAt(0);
							ChooseCar(m_nCCar);
							globals.g_nGameState=4;
							}
						}
					else
						{
						m_nStage=0;
						m_nNextFEState=17;
						m_NextMenu=FE_StageMenu;
						}
					if(bShowTable)
						{
						m_nNextFEState=12;
						m_NextMenu=FE_TableMenu;
						m_nFEDone=5;
						}
					}
				}

			// redefining keys: accept each valid key once
			if(m_nFEState==11 && globals.g_nKeyNumber!=-255)
				{
				int n;
				// A key that is already assigned to an earlier slot is rejected, so each of the
				// four game keys stays distinct.
				for(n=0;n<4 && m_nTempKeys[n]!=globals.g_nKeyNumber;n++)
					;
				if(n==4)
					{
					for(int k=0;k<12;k++)
						{
						if(m_nValidKeys[k]==globals.g_nKeyNumber)
							{
							m_nGameKeys[m_nKeyMarker]=globals.g_nKeyNumber;
							m_nTempKeys[m_nKeyMarker]=globals.g_nKeyNumber;
							m_pStringKeys[m_nKeyMarker]=CText.ms_pKeyStrings[k];
							m_nKeyMarker++;
							globals.g_nKeyNumber=-255;
							break;
							}
						}
					// After the fourth key is assigned, the screen returns to options and the new
					// mapping is saved.
					if(m_nKeyMarker>3)
						{
						m_NextMenu=FE_Options;
						m_nFEDone=13;
						m_nNextFEState=1;
						m_nYTarget[1]=10682368;
						m_nYTarget[0]=327680;
						m_bSaveHS=true;
						}
					}
				}

			// back
			if((globals.g_nJoystick&0x20)!=0 && (m_nFEDone&4)!=0)
				{
				switch(m_CurrentMenu[m_nActiveItem])
					{
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 20:
					case 36:
						m_NextMenu=FE_MainMenu;
						m_nNextFEState=1;
						m_nFEDone=9;
						m_nYTarget[1]=7077888;
						break;
					case 9:
					case 10:
					case 18:
					case 19:
						m_nYTarget[0]=327680;
						m_nYTarget[1]=10682368;
						m_nNextFEState=1;
						m_NextMenu=FE_Options;
						m_nFEDone=13;
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						m_NextMenu=FE_NameMenu;
						m_nNextFEState=10;
						m_nFEDone=13;
						break;
					case 21:
					case 29:
					case 31:
					case 35:
						m_NextMenu=FE_RaceMenu;
						m_nFEDone=13;
						break;
					case 22:
					case 23:
					case 24:
					case 25:
						for(int n=0;n<4;n++)
							{
							// Cancelling restores the keys that were copied before redefinition
							// began.
							m_nGameKeys[n]=m_nMasterKeys[n];
							m_pStringKeys[n]=m_pMasterStringKeys[n];
							}
						m_nYTarget[0]=327680;
						m_nYTarget[1]=10682368;
						m_nNextFEState=1;
						m_NextMenu=FE_Options;
						m_nFEDone=13;
						break;
					case 26:
					case 27:
						m_nNextFEState=1;
						m_nFEDone=13;
						m_NextMenu=m_nCStage==0 && CalcPoints()==0 ? FE_StartChampMenu : FE_StartChampMenu2;
						break;
					case 30:
						m_NextMenu=m_nCStage==0 ? FE_StartChampMenu : FE_StartChampMenu2;
						m_nFEDone=13;
						m_nNextFEState=1;
						break;
					case 32:
					case 33:
					case 34:
						m_NextMenu=FE_RaceMenu;
						m_nNextFEState=1;
						m_nFEDone=13;
						m_nGameMode=0;
						break;
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
					case 43:
					case 44:
					case 45:
					case 46:
						if(m_nFEState==12)
							{
							m_nNextFEState=1;
							m_NextMenu=FE_MainMenu;
							m_nFEDone=9;
							m_nGameMode=0;
							break;
							}
						// A finished race shown on a results screen goes back to the main menu.
						// Otherwise the screen returns to Records.
						if((m_nFEState!=6 && m_nFEState!=8 && m_nFEState!=9) || !m_bFinishedRace)
							{
							if(m_nFEState==18)
								{
								m_nNextFEState=1;
								m_NextMenu=FE_Options;
								m_nFEDone=13;
								break;
								}
							m_nGameMode=0;
							m_nYTarget[0]=327680;
							m_nYTarget[1]=7077888;
							m_nNextFEState=1;
							m_NextMenu=FE_Records;
							m_nFEDone=13;
							break;
							}
						m_nYTarget[0]=327680;
						m_nYTarget[1]=7077888;
						m_nNextFEState=1;
						m_NextMenu=FE_MainMenu;
						m_nFEDone=9;
						m_nGameMode=0;
						m_bFinishedRace=false;
						break;
					case 47:
						if(m_nGameMode==2)
							{
							m_NextMenu=m_nCStage==0 ? FE_StartChampMenu : FE_StartChampMenu2;
							m_nNextFEState=1;
							m_nGameMode=0;
							}
						else
							{
							m_NextMenu=FE_StageMenu;
							m_nNextFEState=17;
							m_nStage=0;
							}
						m_nFEDone=13;
						break;
					default:
						break;
					}
				}

			// menu changed: slide the current items off screen
			if(pPrevNextMenu!=m_NextMenu)
				{
				// The last two slots are left alone. Only item elements are sent off the top.
				for(int n=2;n<m_nYTarget.length-2;n++)
					{
					m_nYTarget[n]=-655360;
					}
				}
			}

		switch(m_nFEState)
			{
			case 0:
				globals.g_Game.LoadResource("/Motorola720/V_Rally_FE/UK/FE_OSD1_0", m_OSDOffsets1);
				m_OSD1=new CSprite("/Motorola720/V_Rally_FE/UK/FE_OSD1_0", false);
				ResetFE();
				m_nXTarget[0]=0;
				m_nXPosition[0]=0;
				m_nXTarget[1]=0;
				m_nXPosition[1]=0;
				m_nYTarget[0]=3276800;
				m_nYPosition[0]=3276800;
				m_nYTarget[1]=4456448;
				m_nYPosition[1]=4456448;
				// Loading runs synchronously. The flip shows the loading bar before InitData
				// blocks.
				m_nFEState=0;
				m_bDisplayLoadingBar=true;
				m_nLoadAmount=34;
				m_bReady=true;
				globals.g_Main.ForceFlip();
				InitData();
				m_nFEState=1;
				m_nNextFEState=1;
				m_bDisplayLoadingBar=false;
				m_CurrentMenu=null;
				m_NextMenu=FE_MainMenu;
				m_nYTarget[0]=327680;
				m_nYTarget[1]=7077888;
				m_nFEDone=9;
				m_bLoaded=true;
				break;
			case 5:
				if((globals.g_nJoystick&0x40)!=0)
					{
					m_nNextFEState=16;
					m_NextMenu=FE_ChampStatus2;
					m_nFEDone=5;
					m_nYTarget[0]=327680;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-655360;
						}
					}
				if((globals.g_nJoystick&0x20)!=0)
					{
					m_nYTarget[0]=327680;
					m_nYTarget[1]=7077888;
					if(m_bFinishedRace)
						{
						m_nNextFEState=1;
						m_NextMenu=FE_MainMenu;
						m_nFEDone=9;
						m_nGameMode=0;
						m_bFinishedRace=false;
						break;
						}
					m_nNextFEState=1;
					m_NextMenu=FE_Records;
					m_nFEDone=13;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-1966080;
						}
					}
				break;
			case 13:
				ProcessInstructions();
				break;
			case 15:
				// code entry
				m_nActiveItem=1;
				// The index is capped at 13, so index 13 is the most ever read or written in
				// m_nCode, the terminator included, which fits in the array of 32.
				if(globals.g_nKeyNumber!=-255 && m_nCodeIndex<13)
					{
					// Only the first ten valid keys are digits, and a key's index is its digit
					// value.
					for(int n=0;n<10;n++)
						{
						if(m_nValidKeys[n]==globals.g_nKeyNumber)
							{
							m_nCode[m_nCodeIndex++]=n;
							m_nCode[m_nCodeIndex]=-1;
							}
						}
					}
				// This key code deletes the last digit.
				if(globals.g_nKeyNumber==-8 && m_nCodeIndex>0)
					{
					m_nCodeIndex--;
					m_nCode[m_nCodeIndex]=-1;
					}
				globals.g_nKeyNumber=-255;
				if(m_nTryingCode==3)
					{
					m_nFEDone=13;
					m_nGameMode=2;
					m_nHorizontalItem=0;
					globals.m_yGameMode=(byte)m_nGameMode;
					m_nNextFEState=10;
					m_NextMenu=FE_NameMenu;
					if(m_nCStatusPos[7]!=0)
						{
						m_nNextFEState=12;
						m_NextMenu=FE_TableMenu;
						m_nFEDone=5;
						}
					m_nActiveItem=0;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-655360;
						}
					m_nStage=m_nCStage;
					}
				if((globals.g_nJoystick&0x20)!=0)
					{
					m_nNextFEState=1;
					m_NextMenu=m_nCStage==0 ? FE_StartChampMenu : FE_StartChampMenu2;
					m_nFEDone=13;
					m_nActiveItem=0;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-655360;
						}
					}
				break;
			case 16:
				if((globals.g_nJoystick&0x20)!=0)
					{
					m_nNextFEState=5;
					m_NextMenu=FE_TableMenu;
					m_nFEDone=21;
					m_nYTarget[1]=10682368;
					m_nActiveItem=0;
					for(int n=2;n<m_nYTarget.length-2;n++)
						{
						m_nYTarget[n]=-1966080;
						}
					}
				break;
			default:
				break;
			}
		// Presses are consumed each frame so that none is handled twice.
		globals.g_nJoystick=0;
		}

	final int IsHiScore(int nNewTime, int nStage, int nGameMode)
		{
		// Each stage has six entries, sorted from fastest to slowest, so a lower time is better.
		int j=6*nStage;
		int issue=-1;

		for(int k=0;k<6 && issue==-1;k++)
			{
			// The comparison is strict, so a tie leaves the existing entry ahead of the new one.
			if(nNewTime<globals.g_nHSValues[nGameMode][j+k])
				issue=k;
			}
		if(issue!=-1)
			{
			// shift the slower entries down one place
			for(int k=5;k>issue;k--)
				{
				globals.g_nHSValues[nGameMode][k+j]=globals.g_nHSValues[nGameMode][k+j-1];
				for(int l=0;l<3;l++)
					{
					globals.g_HSNames[nGameMode][(k+j)*3+l]=globals.g_HSNames[nGameMode][(k+j-1)*3+l];
					}
				}
			System.gc();
			globals.g_nHSValues[nGameMode][issue+j]=nNewTime;
			for(int l=0;l<3;l++)
				{
				// This checks the field m_nGameMode, not the parameter. The championship name is
				// used only when the current mode is 2.
				if(m_nGameMode==2)
					globals.g_HSNames[nGameMode][(issue+j)*3+l]=CText.ms_pAlphabet[m_pCPlayerName[l]].charAt(0);
				else
					globals.g_HSNames[nGameMode][(issue+j)*3+l]=CText.ms_pAlphabet[m_pPlayerName[l]].charAt(0);
				}
			return issue;
			}
		// The result is -1 when the time does not make the table, otherwise the slot it was placed
		// in, from 0 to 5.
		return issue;
		}
	}
