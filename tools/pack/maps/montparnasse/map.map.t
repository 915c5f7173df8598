# the plaza, the sun, the Montparnasse tower, two blocks and two bus stops
@count
'ground_montparnasse M(0,0,0) 150
'light 'light 40 60
'lm_montparnasse M(0,0,20) '1
'buildingparis M(-30,0,-50) '1 '1
'buildingparis M(30,0,-50,90) '1 '1
'prop_busstop M(-12,0,-45)
'prop_busstop M(12,0,-45)
