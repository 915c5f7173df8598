# the hill, the sun, the basilica in the north-east corner (the fort the player defends hovers in
# the middle), two blocks and two bus stops
@count
'ground_sacrecoeur M(0,0,0) 150
'light 'light 40 60
'lm_sacrecoeur M(60,0,60) '1 '1
'buildingparis M(-30,0,-50) '1 '1
'buildingparis M(30,0,-50,90) '1 '1
'prop_busstop M(-12,0,-45)
'prop_busstop M(12,0,-45)
