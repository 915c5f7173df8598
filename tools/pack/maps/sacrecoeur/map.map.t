# the hill, the sun and the basilica in the north-east corner (the fort the player defends hovers
# in the middle)
@count
'ground_sacrecoeur M(0,0,0) 150
'light 'light 40 60
'lm_sacrecoeur M(60,0,60) '1 '1
